// Stand-in for Google Play services' ClientSettings (obfuscated name bd; play-services-base is not
// served here); just enough for com/google/android/gms/auth/api/signin/internal/f.java to compile.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public abstract class bd {

    /** the scopes the client asks for */
    public abstract Set<Scope> e();
}

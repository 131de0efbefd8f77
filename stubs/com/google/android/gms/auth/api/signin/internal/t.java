// Stand-in for Google Sign-In's ISignInService proxy (obfuscated name t; play-services-auth is not
// served here); just enough for the first-commit file f.java beside it to compile.
package com.google.android.gms.auth.api.signin.internal;

import android.os.IBinder;

public class t implements s {

    private final IBinder remote;

    public t(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}

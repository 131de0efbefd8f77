// Stand-in for Google Sign-In's ISignInService (obfuscated name s; play-services-auth is not served
// here); just enough for the first-commit file f.java beside it to compile.
package com.google.android.gms.auth.api.signin.internal;

import android.os.IInterface;

public interface s extends IInterface {
}

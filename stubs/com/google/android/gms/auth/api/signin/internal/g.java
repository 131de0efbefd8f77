// Stand-in for Google Sign-In's sign-in intent helper (obfuscated name g; play-services-auth is not
// served here); just enough for the first-commit file f.java beside it to compile. There is no sign-in
// activity to start here.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class g {

    public static Intent a(Context context, GoogleSignInOptions options) {
        throw new UnsupportedOperationException("Google sign-in is not available here");
    }
}

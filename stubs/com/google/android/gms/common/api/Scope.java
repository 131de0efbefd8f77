// Stand-in for Google Play services' Scope (play-services-base is not served here); just enough for the
// first-commit file com/google/android/gms/auth/api/signin/internal/f.java to compile.
package com.google.android.gms.common.api;

public final class Scope {
}

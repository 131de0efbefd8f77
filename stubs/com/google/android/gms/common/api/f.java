// Stand-in for Google Play services' GoogleApiClient (obfuscated name f; play-services-base is not
// served here); just enough for com/google/android/gms/auth/api/signin/internal/f.java to compile.
package com.google.android.gms.common.api;

public abstract class f {

    /** ConnectionCallbacks */
    public interface b_2 {
    }

    /** OnConnectionFailedListener */
    public interface c {
    }
}

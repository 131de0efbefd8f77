// Stand-in for the Dropbox Core SDK's WriteMode (obfuscated name ax; the SDK can reach no service here).
// b is OVERWRITE; without it an upload adds and fails on an existing file, as the SDK's default mode.
package com.dropbox.core.e.f;

public final class ax {

    public static final ax b = new ax();

    private ax() {
    }
}

// Stand-in for the Dropbox Core SDK's WriteMode (the SDK can reach no service here). Without OVERWRITE
// an upload adds and fails on an existing file, as the SDK's default mode.
package com.dropbox.core.v2.files;

public final class WriteMode {

    public static final WriteMode OVERWRITE = new WriteMode();

    private WriteMode() {
    }
}

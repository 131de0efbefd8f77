// Stand-in for the Dropbox Core SDK's DbxException (the SDK cannot reach any service here; see
// com.dropbox.core.v2.DbxRawClientV2): the error the local folder service reports.
package com.dropbox.core;

public class DbxException extends Exception {

    public DbxException(String message) {
        super(message);
    }
}

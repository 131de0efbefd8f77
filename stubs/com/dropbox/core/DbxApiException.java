// Stand-in for the Dropbox Core SDK's DbxApiException: a route's own error, such as a path that is not
// found or already taken in the local folder service (com.dropbox.core.v2.DbxRawClientV2).
package com.dropbox.core;

public class DbxApiException extends DbxException {

    public DbxApiException(String message) {
        super(message);
    }
}

// Stand-in for the Dropbox Core SDK's DbxApiException (obfuscated name f): a route's own error, such
// as a path that is not found or already taken in the local folder service (com.dropbox.core.e.d_2).
package com.dropbox.core;

public class f extends DbxException {

    public f(String message) {
        super(message);
    }
}

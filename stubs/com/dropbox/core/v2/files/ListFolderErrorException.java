// Stand-in for the Dropbox Core SDK's ListFolderErrorException (the SDK can reach no service here): the
// listed path is missing or not a folder in the local folder service.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxApiException;

public class ListFolderErrorException extends DbxApiException {

    ListFolderErrorException(String message) {
        super(message);
    }
}

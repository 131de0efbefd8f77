// Stand-in for the Dropbox Core SDK's FolderMetadata (the SDK can reach no service here): a folder entry
// of the local folder service (see com.dropbox.core.v2.DbxRawClientV2).
package com.dropbox.core.v2.files;

public class FolderMetadata extends Metadata {

    FolderMetadata(String path) {
        super(path);
    }
}

// Stand-in for the Dropbox Core SDK's files Metadata (the SDK can reach no service here): an entry of
// the local folder service (see com.dropbox.core.v2.DbxRawClientV2), a file (FileMetadata) or a folder
// (FolderMetadata).
package com.dropbox.core.v2.files;

public abstract class Metadata {

    final String path;

    Metadata(String path) {
        this.path = path;
    }
}

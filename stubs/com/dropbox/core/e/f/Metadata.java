// Stand-in for the Dropbox Core SDK's files Metadata (the SDK can reach no service here): an entry of
// the local folder service (see com.dropbox.core.e.d_2), a file (l) or a folder (FolderMetadata).
package com.dropbox.core.e.f;

public abstract class Metadata {

    final String path;

    Metadata(String path) {
        this.path = path;
    }
}

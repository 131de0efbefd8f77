// Stand-in for the Dropbox Core SDK's ListFolderResult (the SDK can reach no service here): the entries
// of a folder of the local folder service (see com.dropbox.core.v2.DbxRawClientV2).
package com.dropbox.core.v2.files;

import java.util.List;

public class ListFolderResult {

    private final List<Metadata> entries;

    ListFolderResult(List<Metadata> entries) {
        this.entries = entries;
    }

    public List<Metadata> getEntries() {
        return entries;
    }
}

// Stand-in for the Dropbox Core SDK's ListFolderResult (obfuscated name v; the SDK can reach no service
// here): the entries of a folder of the local folder service (see com.dropbox.core.e.d_2).
package com.dropbox.core.e.f;

import java.util.List;

public class v {

    private final List<Metadata> entries;

    v(List<Metadata> entries) {
        this.entries = entries;
    }

    /** getEntries() */
    public List<Metadata> a() {
        return entries;
    }
}

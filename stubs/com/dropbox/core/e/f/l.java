// Stand-in for the Dropbox Core SDK's FileMetadata (obfuscated name l; the SDK can reach no service
// here): a file of the local folder service (see com.dropbox.core.e.d_2), read when the entry is made.
package com.dropbox.core.e.f;

import java.io.File;
import java.util.Date;

public class l extends Metadata {

    private final Date modified;
    private final String rev;
    private final long size;

    l(String path, File file) {
        super(path);
        this.modified = new Date(file.lastModified());
        this.rev = Long.toHexString(file.lastModified());
        this.size = file.length();
    }

    /** getPathDisplay() */
    public String a() {
        return path;
    }

    /** getClientModified(): the time the file was uploaded */
    public Date b() {
        return modified;
    }

    /** getRev(): changes whenever the file is written */
    public String c() {
        return rev;
    }

    /** getSize() */
    public long d() {
        return size;
    }
}

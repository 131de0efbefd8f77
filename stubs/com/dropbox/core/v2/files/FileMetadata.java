// Stand-in for the Dropbox Core SDK's FileMetadata (the SDK can reach no service here): a file of the
// local folder service (see com.dropbox.core.v2.DbxRawClientV2), read when the entry is made.
package com.dropbox.core.v2.files;

import java.io.File;
import java.util.Date;

public class FileMetadata extends Metadata {

    private final Date modified;
    private final String rev;
    private final long size;

    FileMetadata(String path, File file) {
        super(path);
        this.modified = new Date(file.lastModified());
        this.rev = Long.toHexString(file.lastModified());
        this.size = file.length();
    }

    public String getPathDisplay() {
        return path;
    }

    /** The time the file was uploaded. */
    public Date getClientModified() {
        return modified;
    }

    /** Changes whenever the file is written. */
    public String getRev() {
        return rev;
    }

    public long getSize() {
        return size;
    }
}

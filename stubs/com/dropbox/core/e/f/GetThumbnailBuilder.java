// Stand-in for the Dropbox Core SDK's GetThumbnailBuilder (the SDK can reach no service here): takes
// format and size as the SDK does, but gives the file's own bytes from the local folder service.
package com.dropbox.core.e.f;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;

public class GetThumbnailBuilder {

    private final DbxUserFilesRequests files;
    private final String path;

    GetThumbnailBuilder(DbxUserFilesRequests files, String path) {
        this.files = files;
        this.path = path;
    }

    /** withFormat(ThumbnailFormat) */
    public GetThumbnailBuilder a(am format) {
        return this;
    }

    /** withSize(ThumbnailSize) */
    public GetThumbnailBuilder a(ao size) {
        return this;
    }

    /** start() */
    public DbxDownloader<l> b() throws DbxException {
        return files.a(path, null);
    }
}

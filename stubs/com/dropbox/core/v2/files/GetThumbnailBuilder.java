// Stand-in for the Dropbox Core SDK's GetThumbnailBuilder (the SDK can reach no service here): takes
// format and size as the SDK does, but gives the file's own bytes from the local folder service.
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;

public class GetThumbnailBuilder {

    private final DbxUserFilesRequests files;
    private final String path;

    GetThumbnailBuilder(DbxUserFilesRequests files, String path) {
        this.files = files;
        this.path = path;
    }

    public GetThumbnailBuilder withFormat(ThumbnailFormat format) {
        return this;
    }

    public GetThumbnailBuilder withSize(ThumbnailSize size) {
        return this;
    }

    public DbxDownloader<FileMetadata> start() throws DbxException {
        return files.download(path, null);
    }
}

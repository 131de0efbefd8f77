// Stand-in for the Dropbox Core SDK's UploadBuilder (the SDK can reach no service here): writes the file
// into the local folder service (see com.dropbox.core.v2.DbxRawClientV2).
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxRawClientV2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UploadBuilder {

    private final DbxRawClientV2 client;
    private final String path;
    private WriteMode mode;

    UploadBuilder(DbxRawClientV2 client, String path) {
        this.client = client;
        this.path = path;
    }

    public UploadBuilder withMode(WriteMode mode) {
        this.mode = mode;
        return this;
    }

    /** Reads the stream to its end and leaves it open. */
    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        File file = client.file(path);
        if (mode != WriteMode.OVERWRITE && file.exists()) {
            throw new DbxApiException("upload: path/conflict " + path);
        }
        file.getParentFile().mkdirs();
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new FileMetadata(path, file);
    }
}

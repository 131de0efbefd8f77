// Stand-in for the Dropbox Core SDK's UploadBuilder (the SDK can reach no service here): writes the file
// into the local folder service (see com.dropbox.core.e.d_2).
package com.dropbox.core.e.f;

import com.dropbox.core.DbxException;
import com.dropbox.core.e.d_2;
import com.dropbox.core.f;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UploadBuilder {

    private final d_2 client;
    private final String path;
    private ax mode;

    UploadBuilder(d_2 client, String path) {
        this.client = client;
        this.path = path;
    }

    /** withMode(WriteMode) */
    public UploadBuilder a(ax mode) {
        this.mode = mode;
        return this;
    }

    /** uploadAndFinish(InputStream): reads the stream to its end and leaves it open. */
    public l a(InputStream in) throws DbxException, IOException {
        File file = client.file(path);
        if (mode != ax.b && file.exists()) {
            throw new f("upload: path/conflict " + path);
        }
        file.getParentFile().mkdirs();
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new l(path, file);
    }
}

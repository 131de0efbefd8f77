// Stand-in for the Dropbox Core SDK's DbxDownloader (the SDK cannot reach any service here; see
// com.dropbox.core.v2.DbxRawClientV2): the bytes of a file in the local folder service, with its
// metadata.
package com.dropbox.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbxDownloader<R> {

    private final R result;
    private final InputStream body;

    public DbxDownloader(R result, InputStream body) {
        this.result = result;
        this.body = body;
    }

    public InputStream getInputStream() {
        return body;
    }

    /**
     * Copies the whole body to out and closes the body. out stays open, as in the SDK.
     */
    public R download(OutputStream out) throws DbxException, IOException {
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = body.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            body.close();
        }
        return result;
    }
}

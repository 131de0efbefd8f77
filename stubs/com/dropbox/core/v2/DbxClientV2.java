// Stand-in for the Dropbox Core SDK's DbxClientV2 (the SDK pins Dropbox's own hosts and certificates,
// so it can reach no service here); keeps files in a local folder (see DbxRawClientV2).
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.auth.DbxUserAuthRequests;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

public class DbxClientV2 {

    private final DbxUserAuthRequests auth;
    private final DbxUserFilesRequests files;

    public DbxClientV2(DbxRequestConfig requestConfig, String accessToken) {
        DbxRawClientV2 client = new DbxRawClientV2(accessToken);
        this.auth = new DbxUserAuthRequests(client);
        this.files = new DbxUserFilesRequests(client);
    }

    public DbxUserAuthRequests auth() {
        return auth;
    }

    public DbxUserFilesRequests files() {
        return files;
    }
}

// Stand-in for the Dropbox Core SDK's DbxClientV2 (obfuscated name a_2; the SDK pins Dropbox's own hosts
// and certificates, so it can reach no service here); keeps files in a local folder (see d_2).
package com.dropbox.core.e;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.e.b.DbxUserAuthRequests;
import com.dropbox.core.e.f.DbxUserFilesRequests;

public class a_2 {

    private final DbxUserAuthRequests auth;
    private final DbxUserFilesRequests files;

    public a_2(DbxRequestConfig requestConfig, String accessToken) {
        d_2 client = new d_2(accessToken);
        this.auth = new DbxUserAuthRequests(client);
        this.files = new DbxUserFilesRequests(client);
    }

    /** DbxClientV2.auth() */
    public DbxUserAuthRequests a() {
        return auth;
    }

    /** DbxClientV2.files() */
    public DbxUserFilesRequests b() {
        return files;
    }
}

// Stand-in for the Dropbox Core SDK's DbxUserAuthRequests (the "auth" route namespace; the SDK can reach
// no service here): revokes the token in the local folder service (see DbxRawClientV2).
package com.dropbox.core.v2.auth;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxRawClientV2;

public class DbxUserAuthRequests {

    private final DbxRawClientV2 client;

    public DbxUserAuthRequests(DbxRawClientV2 client) {
        this.client = client;
    }

    public void tokenRevoke() throws DbxException {
        client.revoke();
    }
}

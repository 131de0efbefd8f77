// Stand-in for the Dropbox Core SDK's DbxUserAuthRequests (the "auth" route namespace; the SDK can reach
// no service here): revokes the token in the local folder service (see com.dropbox.core.e.d_2).
package com.dropbox.core.e.b;

import com.dropbox.core.DbxException;
import com.dropbox.core.e.d_2;

public class DbxUserAuthRequests {

    private final d_2 client;

    public DbxUserAuthRequests(d_2 client) {
        this.client = client;
    }

    /** tokenRevoke() */
    public void a() throws DbxException {
        client.revoke();
    }
}

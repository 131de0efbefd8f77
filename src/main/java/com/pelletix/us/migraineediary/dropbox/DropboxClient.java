/*
 * Holds one process-wide Dropbox client in a static field. createClient builds it only when none
 * exists, so a new token is ignored until clearClient resets the field. getClient throws
 * IllegalStateException while the field is empty.
 */
package com.pelletix.us.migraineediary.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClient {

    private static DbxClientV2 client;

    public static DbxClientV2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    public static void createClient(final String accessToken) {
        if (client == null) {
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();
            client = new DbxClientV2(requestConfig, accessToken);
        }
    }

    public static void clearClient() {
        client = null;
    }
}

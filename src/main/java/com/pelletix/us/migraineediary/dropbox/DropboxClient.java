package com.pelletix.us.migraineediary.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.a.b_2;
import com.dropbox.core.e.a_2;

/**
 * Holds one client for the whole process. getClient throws until createClient has run.
 */
public class DropboxClient {

    private static a_2 client;

    public static a_2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return client;
    }

    public static void createClient(final String accessToken) {
        // Later calls keep the existing client and its token until clearClient is called.
        if (client == null) {
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
                    .withHttpRequestor(new b_2(com.dropbox.core.a.b_2.a())).build();
            client = new a_2(requestConfig, accessToken);
        }
    }

    public static void clearClient() {
        client = null;
    }
}

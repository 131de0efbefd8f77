// Stand-in for the Dropbox Core SDK's OkHttp3Requestor (the SDK cannot reach any service here; see
// com.dropbox.core.v2.DbxRawClientV2). The local folder service sends no requests through it.
package com.dropbox.core.http;

import okhttp3.OkHttpClient;

public class OkHttp3Requestor extends HttpRequestor {

    public OkHttp3Requestor(OkHttpClient client) {
    }

    public static OkHttpClient defaultOkHttpClient() {
        return new OkHttpClient();
    }
}

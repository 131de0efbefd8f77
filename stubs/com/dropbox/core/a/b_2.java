// Stand-in for the Dropbox Core SDK's OkHttp3Requestor (obfuscated name b_2; the SDK cannot reach any
// service here; see com.dropbox.core.e.d_2). The local folder service sends no requests through it.
package com.dropbox.core.a;

import com.dropbox.core.http.HttpRequestor;

import okhttp3.OkHttpClient;

public class b_2 extends HttpRequestor {

    public b_2(OkHttpClient client) {
    }

    /** OkHttp3Requestor.defaultOkHttpClient() */
    public static OkHttpClient a() {
        return new OkHttpClient();
    }
}

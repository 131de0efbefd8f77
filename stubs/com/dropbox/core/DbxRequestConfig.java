// Stand-in for the Dropbox Core SDK's DbxRequestConfig (the SDK cannot reach any service here; see
// com.dropbox.core.v2.DbxRawClientV2). The local folder service needs no settings, so the config holds
// none.
package com.dropbox.core;

import com.dropbox.core.http.HttpRequestor;

public class DbxRequestConfig {

    public static Builder newBuilder(String clientIdentifier) {
        return new Builder();
    }

    public static final class Builder {

        public Builder withHttpRequestor(HttpRequestor httpRequestor) {
            return this;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig();
        }
    }
}

// Stand-in for the Dropbox Core SDK's HttpRequestor (the SDK cannot reach any service here; see
// com.dropbox.core.v2.DbxRawClientV2): only the type that DbxRequestConfig.Builder.withHttpRequestor
// takes.
package com.dropbox.core.http;

public abstract class HttpRequestor {
}

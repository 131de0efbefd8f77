// Stand-in for the Dropbox Core SDK's DbxRawClientV2, the connection behind the route namespaces. The
// SDK pins Dropbox's own hosts and TLS certificates, so it can reach no service here; this stand-in is the service as well and keeps everything in a folder on this machine:
//   <root>/files/   the files of the one local account ("/Android/x.zip" is <root>/files/Android/x.zip)
//   <root>/tokens/  one empty file per access token issued by a sign-in and not yet revoked
// <root> is the system property dropbox.stub.root, by default <java.io.tmpdir>/dropbox-stub.
package com.dropbox.core.v2;

import com.dropbox.core.DbxException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;

public class DbxRawClientV2 {

    private final String accessToken;

    public DbxRawClientV2(String accessToken) {
        this.accessToken = accessToken;
    }

    private static File root() {
        return new File(System.getProperty("dropbox.stub.root",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath()));
    }

    /**
     * Issues a new access token, as the service does at the end of a sign-in.
     */
    public static String newToken() {
        File tokens = new File(root(), "tokens");
        String token = UUID.randomUUID().toString().replace("-", "");
        try {
            tokens.mkdirs();
            if (!new File(tokens, token).createNewFile()) {
                throw new IOException("token exists: " + token);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return token;
    }

    private File tokenFile() throws DbxException {
        if (accessToken == null || accessToken.isEmpty() || !new File(new File(root(), "tokens"), accessToken).isFile()) {
            throw new DbxException("invalid_access_token");
        }
        return new File(new File(root(), "tokens"), accessToken);
    }

    /**
     * The local file behind a Dropbox path, for a call made with a valid token.
     */
    public File file(String path) throws DbxException {
        tokenFile();
        return new File(new File(root(), "files"), path);
    }

    /**
     * Makes the token invalid for every later call.
     */
    public void revoke() throws DbxException {
        if (!tokenFile().delete()) {
            throw new DbxException("token_revoke failed");
        }
    }
}

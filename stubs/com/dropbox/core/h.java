// Stand-in for the Dropbox Core SDK's DbxException under its obfuscated name h (the SDK cannot reach
// any service here; see com.dropbox.core.e.d_2). The real-named DbxException extends it, so a catch of
// either name takes the stand-in's errors.
package com.dropbox.core;

public class h extends Exception {

    h(String message) {
        super(message);
    }
}

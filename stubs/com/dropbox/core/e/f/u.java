// Stand-in for the Dropbox Core SDK's ListFolderErrorException (obfuscated name u; the SDK can reach no
// service here): the listed path is missing or not a folder in the local folder service.
package com.dropbox.core.e.f;

import com.dropbox.core.f;

public class u extends f {

    u(String message) {
        super(message);
    }
}

// Stand-in for the Dropbox Core SDK's ThumbnailFormat (obfuscated name am; the SDK can reach no service
// here).
package com.dropbox.core.e.f;

public enum am {
    JPEG
}

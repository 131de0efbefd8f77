// Stand-in for the Dropbox Core SDK's ThumbnailFormat (the SDK can reach no service here).
package com.dropbox.core.v2.files;

public enum ThumbnailFormat {
    JPEG
}

// Stand-in for the Dropbox Core SDK's ThumbnailSize (the SDK can reach no service here).
package com.dropbox.core.v2.files;

public enum ThumbnailSize {
    W1024H768
}

// Stand-in for the Dropbox Core SDK's ThumbnailSize (obfuscated name ao; the SDK can reach no service
// here).
package com.dropbox.core.e.f;

public enum ao {
    W1024H768
}

/*
 * Keeps the raw client passed at construction in a final, never-reassigned field.
 */
package com.dropbox.core.v2.sharing;

import com.dropbox.core.v2.DbxRawClientV2;

public class DbxUserSharingRequests {

    private final DbxRawClientV2 client;

    public DbxUserSharingRequests(DbxRawClientV2 client) {
        this.client = client;
    }
}

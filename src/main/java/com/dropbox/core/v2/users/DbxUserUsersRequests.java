/*
 * Stores the DbxRawClientV2 received by the constructor; it cannot be replaced later.
 */
package com.dropbox.core.v2.users;

import com.dropbox.core.v2.DbxRawClientV2;

public class DbxUserUsersRequests {

    private final DbxRawClientV2 client;

    public DbxUserUsersRequests(DbxRawClientV2 client) {
        this.client = client;
    }
}

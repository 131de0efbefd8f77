/*
 * Holds the DbxRawClientV2 given to its constructor in a final field, set once.
 */
package com.dropbox.core.v2.paper;

import com.dropbox.core.v2.DbxRawClientV2;

public class DbxUserPaperRequests {

    private final DbxRawClientV2 client;
    
    public DbxUserPaperRequests(DbxRawClientV2 client) {
        this.client = client;
    }
}

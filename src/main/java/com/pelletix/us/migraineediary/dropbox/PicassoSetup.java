/*
 * Builds a Picasso instance that adds the Dropbox thumbnail handler to the URL downloader and
 * keeps it in a static field; each call replaces the previous instance.
 */
package com.pelletix.us.migraineediary.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

/**
 * Picasso setup for dropbox images loading
 */
class PicassoSetup {

    private static Picasso picasso;

    public static void initPicasso(Context context, DbxClientV2 client) {
        picasso = new Picasso.Builder(context)
                .downloader(new UrlConnectionDownloader(context))
                .addRequestHandler(new DropboxThumbnailLoader(client))
                .build();
    }
}

/*
 * Picasso request handler that fetches Dropbox thumbnails through an authenticated client. Picasso
 * asks canHandleRequest about each request and, for accepted ones, calls load, which reads the
 * thumbnail through the Dropbox API.
 */
package com.pelletix.us.migraineediary.dropbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Allows us to receive thumbnails from dropbox using Dropbox API
 * And provide them as bitmaps for Picasso load requests
 */
class DropboxThumbnailLoader extends RequestHandler {

    private final DbxClientV2 client;

    public DropboxThumbnailLoader(DbxClientV2 client) {
        this.client = client;
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        try {
            // Retrieve thumbnail for file
            DbxDownloader<FileMetadata> result = client.files().getThumbnailBuilder(request.uri.getPath())
                    .withFormat(ThumbnailFormat.JPEG)
                    .withSize(ThumbnailSize.W1024H768)
                    .start();
            Bitmap thumbnail = BitmapFactory.decodeStream(result.getInputStream());
            result.getInputStream().close();
            return new RequestHandler.Result(thumbnail, Picasso.LoadedFrom.NETWORK);
        } catch (DbxException e) {
            // Give exception wrapper to Picasso
            throw new IOException(e);
        }
    }

    @Override
    public boolean canHandleRequest(Request request) {
        // Both the scheme and the host must equal dropbox; any other URI is left to Picasso's
        // other handlers.
        return "dropbox".equals(request.uri.getScheme())
                && "dropbox".equals(request.uri.getHost());
    }
}

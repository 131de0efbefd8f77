// Stand-in for the Dropbox Core SDK's DbxUserFilesRequests (the "files" route namespace; the SDK pins
// Dropbox's own hosts and certificates, so it can reach no service here): lists, downloads, uploads,
// moves and deletes in the local folder service (see com.dropbox.core.v2.DbxRawClientV2).
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxRawClientV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DbxUserFilesRequests {

    private final DbxRawClientV2 client;

    public DbxUserFilesRequests(DbxRawClientV2 client) {
        this.client = client;
    }

    private static String trim(String path) {
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static Metadata entry(String path, File file) {
        return file.isDirectory() ? new FolderMetadata(path) : new FileMetadata(path, file);
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * No path is checked for form here or in the other methods, unlike the SDK, which throws
     * IllegalArgumentException for a path that does not match its pattern.
     */
    public Metadata delete(String path) throws DbxException {
        File file = client.file(path);
        if (!file.exists()) {
            throw new DbxApiException("delete: path_lookup/not_found " + path);
        }
        Metadata deleted = entry(trim(path), file);
        deleteRecursively(file);
        return deleted;
    }

    /** A null rev means the current one. */
    public DbxDownloader<FileMetadata> download(String path, String rev) throws DbxException {
        File file = client.file(path);
        if (!file.isFile()) {
            throw new DbxApiException("download: path/not_found " + path);
        }
        FileMetadata metadata = new FileMetadata(trim(path), file);
        if (rev != null && !rev.equals(metadata.getRev())) {
            throw new DbxApiException("download: path/not_found " + path + " rev " + rev);
        }
        try {
            return new DbxDownloader<>(metadata, new FileInputStream(file));
        } catch (IOException e) {
            throw new DbxException("download: " + e.getMessage());
        }
    }

    /** Creates the folders above toPath. */
    public Metadata move(String fromPath, String toPath) throws DbxException {
        File from = client.file(fromPath);
        File to = client.file(toPath);
        if (!from.exists()) {
            throw new DbxApiException("move: from_lookup/not_found " + fromPath);
        }
        if (to.exists()) {
            throw new DbxApiException("move: to/conflict " + toPath);
        }
        to.getParentFile().mkdirs();
        if (!from.renameTo(to)) {
            throw new DbxException("move: failed " + fromPath + " -> " + toPath);
        }
        return entry(trim(toPath), to);
    }

    public GetThumbnailBuilder getThumbnailBuilder(String path) {
        return new GetThumbnailBuilder(this, path);
    }

    /**
     * Every child comes back in this one result, while the SDK may split a large folder into pages
     * that are read on with listFolderContinue.
     */
    public ListFolderResult listFolder(String path) throws ListFolderErrorException, DbxException {
        File folder = client.file(path);
        if (!folder.exists()) {
            throw new ListFolderErrorException("list_folder: path/not_found " + path);
        }
        File[] children = folder.listFiles();
        if (children == null) {
            throw new ListFolderErrorException("list_folder: path/not_folder " + path);
        }
        List<Metadata> entries = new ArrayList<>();
        for (File child : children) {
            entries.add(entry(trim(path) + "/" + child.getName(), child));
        }
        return new ListFolderResult(entries);
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(client, path);
    }
}

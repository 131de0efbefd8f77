// Stand-in for the Dropbox Core SDK's DbxUserFilesRequests (the "files" route namespace; the SDK pins
// Dropbox's own hosts and certificates, so it can reach no service here): lists, downloads, uploads,
// moves and deletes in the local folder service (see com.dropbox.core.e.d_2).
package com.dropbox.core.e.f;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.e.d_2;
import com.dropbox.core.f;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DbxUserFilesRequests {

    private final d_2 client;

    public DbxUserFilesRequests(d_2 client) {
        this.client = client;
    }

    private static String trim(String path) {
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static Metadata entry(String path, File file) {
        return file.isDirectory() ? new FolderMetadata(path) : new l(path, file);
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

    /** delete(String) */
    public Metadata a(String path) throws DbxException {
        File file = client.file(path);
        if (!file.exists()) {
            throw new f("delete: path_lookup/not_found " + path);
        }
        Metadata deleted = entry(trim(path), file);
        deleteRecursively(file);
        return deleted;
    }

    /** download(String path, String rev): a null rev means the current one. */
    public DbxDownloader<l> a(String path, String rev) throws DbxException {
        File file = client.file(path);
        if (!file.isFile()) {
            throw new f("download: path/not_found " + path);
        }
        l metadata = new l(trim(path), file);
        if (rev != null && !rev.equals(metadata.c())) {
            throw new f("download: path/not_found " + path + " rev " + rev);
        }
        try {
            return new DbxDownloader<>(metadata, new FileInputStream(file));
        } catch (IOException e) {
            throw new DbxException("download: " + e.getMessage());
        }
    }

    /** move(String fromPath, String toPath): creates the folders above toPath. */
    public Metadata b(String fromPath, String toPath) throws DbxException {
        File from = client.file(fromPath);
        File to = client.file(toPath);
        if (!from.exists()) {
            throw new f("move: from_lookup/not_found " + fromPath);
        }
        if (to.exists()) {
            throw new f("move: to/conflict " + toPath);
        }
        to.getParentFile().mkdirs();
        if (!from.renameTo(to)) {
            throw new DbxException("move: failed " + fromPath + " -> " + toPath);
        }
        return entry(trim(toPath), to);
    }

    /** getThumbnailBuilder(String) */
    public GetThumbnailBuilder b(String path) {
        return new GetThumbnailBuilder(this, path);
    }

    /** listFolder(String) */
    public v c(String path) throws u, DbxException {
        File folder = client.file(path);
        if (!folder.exists()) {
            throw new u("list_folder: path/not_found " + path);
        }
        File[] children = folder.listFiles();
        if (children == null) {
            throw new u("list_folder: path/not_folder " + path);
        }
        List<Metadata> entries = new ArrayList<>();
        for (File child : children) {
            entries.add(entry(trim(path) + "/" + child.getName(), child));
        }
        return new v(entries);
    }

    /** uploadBuilder(String) */
    public UploadBuilder d(String path) {
        return new UploadBuilder(client, path);
    }
}

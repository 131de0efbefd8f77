/*
 * Restores the app's database from a backup zip in two passes per entry. Each file entry is first
 * written beside the zip under its own entry path. If the path has a folder part, that extracted
 * file is then copied into the database folder with its first folder dropped. copy is the shared
 * byte pump for both writes.
 */
package com.pelletix.us.migraineediary.backup;

import android.content.Context;

import com.pelletix.us.migraineediary.reminder.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Restores a backup made by DropboxBackupTask. Its entries are "some_folder/&lt;file&gt;", a copy of
 * the app's database folder.
 */
public class BackupUtils {

    public BackupUtils() {
    }

    /**
     * Expands the zip beside itself (so <external storage>/UnzippedBackUp gives <external storage>/some_folder/...),
     * then copies each top folder's files over the app's database folder.
     */
    public void unzip(String zipPath, Context context) {
        // The zip's own folder is the extraction root; getAbsoluteFile comes first so that a
        // relative path such as "backup.zip" still has a parent.
        File target = new File(zipPath).getAbsoluteFile().getParentFile();
        // Only the folder is used: the database's name locates the folder the restored files are
        // copied into.
        File databaseFolder = context.getDatabasePath("migraineedairy").getParentFile();
        try {
            ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file entry may come without a directory entry before it, so its parent folders
                // are made for every file.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                copy(zip, out);
                out.close();
                String name = entry.getName();
                // Only the first folder is dropped: "some_folder/migraineedairy" is restored as
                // databaseFolder/migraineedairy and "a/b/c" as databaseFolder/b/c, while an entry
                // with no slash is extracted but not restored.
                int slash = name.indexOf('/');
                if (slash >= 0) {
                    File restored = new File(databaseFolder, name.substring(slash + 1));
                    restored.getParentFile().mkdirs();
                    InputStream in = new FileInputStream(file);
                    out = new FileOutputStream(restored);
                    copy(in, out);
                    in.close();
                    out.close();
                }
            }
            zip.close();
        } catch (IOException e) {
            // Any I/O failure ends the whole loop; files already written stay in place and the
            // failure is only logged.
            Logger.logDebug("Restore unzip failed: " + e.getMessage());
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }
}

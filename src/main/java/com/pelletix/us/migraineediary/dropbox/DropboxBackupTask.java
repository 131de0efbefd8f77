/*
 * Builds a zip of the app's database folder in the cache directory and uploads it to Dropbox in
 * the background, then reports the outcome on the main thread. doInBackground calls
 * createBackupZip, which copies the folder into a staging folder and zips it. If that works, it
 * streams the zip to dropboxPath plus the zip's name in overwrite mode. onPostExecute passes the
 * Boolean to handleBackupResult, which branches on uploadMode. The four-argument constructor sets
 * uploadMode and shows a progress dialog; the three-argument one runs without UI. zipFile and
 * errorMessage are written during the background work and read afterwards.
 */
package com.pelletix.us.migraineediary.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.listeners.BackupFragmentListener;
import com.pelletix.us.migraineediary.reminder.DialogHelper;
import com.pelletix.us.migraineediary.reminder.Logger;
import com.pelletix.us.migraineediary.reminder.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DropboxBackupTask extends AsyncTask<Void, Void, Boolean> {
    private BackupFragmentListener listener;
    /**
     * True only from the four-argument constructor. It selects the dialog branch in
     * handleBackupResult instead of the failure-counter branch.
     */
    private final boolean uploadMode;
    /**
     * Stays null when the three-argument constructor is used, which is why handleBackupResult
     * checks it before dismissing.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Null until createBackupZip has zipped successfully; doInBackground treats null as nothing to
     * upload.
     */
    private File zipFile;
    private final Context activityContext;
    private final Context appContext;
    private final DbxClientV2 dropboxClient;
    /**
     * Set from string resources by whichever step failed. It stays null when the upload returns
     * null metadata without an exception.
     */
    private String errorMessage;
    /**
     * Concatenated directly before the zip name with no separator added, so it must end with "/"
     * to name a folder, e.g. "/backups/" gives "/backups/Migraine-eDiary-Backup.zip".
     */
    private final String dropboxPath;
    /**
     * Used as the zip's file name both in the cache directory and remotely, so each upload
     * replaces the same remote file.
     */
    private final String backupPath = "Migraine-eDiary-Backup.zip";
    private final boolean retryEnabled = false;

    /**
     * Headless mode: no progress dialog, and uploadMode is false, so the result goes to the
     * failure counter and DropboxManager rather than to dialogs.
     */
    public DropboxBackupTask(Context activityContext, DbxClientV2 dropboxClient, String dropboxPath) {
        // The application context serves string resources and cache/database paths; the activity
        // context is kept for dialogs and preferences.
        this.appContext = activityContext.getApplicationContext();
        this.activityContext = activityContext;
        this.dropboxClient = dropboxClient;
        this.dropboxPath = dropboxPath;
        this.uploadMode = false;
    }

    /**
     * Shows its dialog immediately, so it must be constructed on the main thread before the task
     * is executed.
     */
    public DropboxBackupTask(DbxClientV2 dropboxClient, BackupFragmentListener listener,
                             Context activityContext, String dropboxPath) {
        this.listener = listener;
        this.appContext = activityContext.getApplicationContext();
        this.activityContext = activityContext;
        this.dropboxClient = dropboxClient;
        this.dropboxPath = dropboxPath;
        this.uploadMode = true;
        progressDialog = new ProgressDialog(activityContext);
        progressDialog.setMax(100);
        progressDialog.setMessage(appContext.getString(R.string.dropbox_uploading_backup));
        // The permissive policy replaces the calling thread's policy and stays in force on that
        // thread after the constructor returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The dialog cannot be dismissed by the user; only handleBackupResult closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Copies the whole parent folder of the database, so every file beside "migraineedairy" goes
     * into the backup too. zipFile is set only when both the copy and the zipping succeed; a failure
     * leaves it null and sets errorMessage.
     */
    private void createBackupZip() {
        // Only the parent folder of this path is used. If that folder is absent, nothing is copied
        // and zipping throws, which the inner catch turns into errorMessage.
        File database = appContext.getDatabasePath(
                "migraineedairy");
        File data = database.getParentFile();
        File dst = getBackupFolder();
        try {
            // A staging folder left by an earlier run is removed first, so files no longer in the
            // database folder do not reach the zip.
            if (dst.exists()) {
                deleteRecursively(dst);
            }
            copyRecursively(data, dst);
            File f = getBackupZip();
            try {
                // This inner catch takes any Exception from zipping, runtime ones included; the
                // outer catches cover only the copy's IOExceptions.
                zipDirectory(dst.toString(), f.getPath());
                zipFile = f;
            } catch (Exception e) {
                errorMessage = appContext.getString(R.string.drop_box_download_unknown_error);
                Logger.logDebug(e.getMessage());
            }
        } catch (FileNotFoundException e) {
            errorMessage = appContext.getString(R.string.drop_box_download_unknown_error);
            Log.i("", ">>> FileNotFoundException " + e.toString());
            Logger.logDebug(e.getMessage());
        } catch (IOException e) {
            errorMessage = appContext.getString(R.string.drop_box_download_unknown_error);
            Log.i("", ">>> IOException " + e.toString());
            Logger.logDebug(e.getMessage());
        }
    }

    /**
     * Staging copy of the database folder; it is deleted and rebuilt on each backup.
     */
    private File getBackupFolder() {
        return new File(appContext.getCacheDir(), "some_folder");
    }

    private File getBackupZip() {
        return new File(appContext.getCacheDir(), backupPath);
    }

    /**
     * Deletes depth-first, children before the parent, because File.delete fails on a non-empty
     * directory. For a plain or missing file, listFiles returns null and only the delete of the
     * path itself is attempted. Failed deletes are ignored silently.
     */
    private static void deleteRecursively(File parent) {
        final File[] files = parent.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteRecursively(f);
                } else {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        parent.delete();
    }

    /**
     * Mirrors the tree: each directory is created with a single-level mkdir, which works because
     * recursion has already created its parent. Files are copied in 1024-byte chunks; a source
     * file that no longer exists is skipped.
     */
    private void copyRecursively(File src, File dst)
            throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dst.mkdir();
            }
            for (String child : src.list()) {
                copyRecursively(new File(src, child), new File(dst, child));
            }
        } else {
            if (src.exists()) {
                try (InputStream in = new FileInputStream(src);
                     OutputStream out = new FileOutputStream(dst)) {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the path does not exist.
     */
    private static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    /**
     * Entry names start with the root folder's own name. For a root named d, the file d/a gives
     * entry "d/a", and d/x/b gives "d/x/b". Empty directories get no entry.
     */
    private static void zipDirectory(String rootDirectory, String destinationFile)
            throws IOException {
        //before zipping we will delete old zip file if it exist
        File file = new File(destinationFile);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        FileOutputStream fos = new FileOutputStream(destinationFile);
        ZipOutputStream zos = new ZipOutputStream(fos);
        addDirectoryToZip("", rootDirectory, zos);
        // close completes the archive by writing the zip's central directory; without it the file
        // cannot be read as a zip.
        zos.flush();
        zos.close();
    }

    private static void addToZip(String path, String srcFile, ZipOutputStream zip)
            throws IOException {
        File folder = new File(srcFile);
        if (folder.isDirectory()) {
            addDirectoryToZip(path, srcFile, zip);
        } else {
            byte[] buf = new byte[1024];
            int len;
            FileInputStream in = new FileInputStream(srcFile);
            // The entry name joins the accumulated folder path and the file name with "/", as
            // traced in zipDirectory.
            zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
            while ((len = in.read(buf)) > 0) {
                zip.write(buf, 0, len);
            }
            in.close();
        }
    }

    private static void addDirectoryToZip(String path, String srcFolder, ZipOutputStream zip)
            throws IOException {
        File folder = new File(srcFolder);

        // File.list gives no guaranteed order, so entry order in the zip can vary between runs.
        for (String fileName : folder.list()) {
            if (path.equals("")) {
                addToZip(folder.getName(), srcFolder + "/" + fileName, zip);
            } else {
                addToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            createBackupZip();
            // A null zipFile means createBackupZip failed and already set errorMessage; the method
            // then returns false at the line below.
            if (zipFile != null) {
                String fileName = dropboxPath + zipFile.getName();
                try (FileInputStream inputStream = new FileInputStream(zipFile)) {
                    // Sends the whole stream in one call. OVERWRITE replaces any existing file at
                    // that path instead of failing or renaming.
                    FileMetadata metadata = this.dropboxClient.files().uploadBuilder(fileName)
                            .withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(inputStream);
                    if (metadata != null) {
                        return true;
                    }
                }
            }
            return false;
        } catch (DbxException e) {
            errorMessage = appContext.getString(R.string.drop_box_download_drop_box_error);
            Logger.logDebug("DbxException: " + e.getMessage());
        } catch (IOException e) {
            errorMessage = appContext.getString(R.string.drop_box_download_unknown_error);
            Logger.logDebug("IOException: " + e.getMessage());
        }
        // Reached only after a caught exception. The returns inside the try leave the staging
        // folder and zip in the cache until the next createBackupZip replaces them.
        deleteRecursively(getBackupFolder());
        deleteFile(getBackupZip().getPath());

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleBackupResult(result);
    }

    /**
     * On success, both modes record the backup time and reset the failure count. errorMessage is
     * set only when an exception was caught.
     */
    protected void handleBackupResult(Boolean success) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (uploadMode) {
            if (!success) {
                // The cast requires activityContext to be an Activity in upload mode; errorMessage
                // can be null here, as noted at the field.
                DialogHelper.showConfirm((Activity) activityContext, "", errorMessage,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                // Returning here skips the success bookkeeping at the end of the method.
                return;
            } else {
                DialogHelper.showMessage((Activity) activityContext, "",
                        appContext.getString(R.string.dropbox_successful_backup));
            }
        } else {
            if (!success) {
                // Reads the count with a default of 0 and stores it plus one, e.g. 2 becomes 3.
                // The cast assumes the value was stored as an Integer.
                int failedBackupCount = (Integer) Preferences.getPreference(activityContext,
                        "failed_backup_count",
                        0);
                Preferences.putPreference(activityContext, "failed_backup_count",
                        failedBackupCount + 1);
                // Called after the incremented count has been stored.
                DropboxManager.getInstance(activityContext).handleBackupFailure();
                return;
            }
        }

        // record the time of the last successful backup
        Preferences.putPreference(activityContext, "last_backup_date_long", System.currentTimeMillis());

        // reset failed backup count
        Preferences.putPreference(activityContext, "failed_backup_count", 0);
    }
}

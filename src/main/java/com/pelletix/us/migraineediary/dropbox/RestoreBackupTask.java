/*
 * Restores the diary from the Dropbox backup as an AsyncTask. The constructor shows a blocking
 * progress dialog. doInBackground downloads the first matching backup zip from /Android/ into a
 * local file, and onPostExecute unzips it, reopens the database and reports the outcome.
 * errorMessage is written on the background thread and read on the UI thread to explain a failure.
 */
package com.pelletix.us.migraineediary.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.PreferencesStore;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.listeners.BackupFragmentListener;
import com.pelletix.us.migraineediary.backup.BackupUtils;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.reminder.DialogHelper;
import com.pelletix.us.migraineediary.reminder.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

public class RestoreBackupTask extends AsyncTask<Void, Long, Boolean> {

    private final DbxClientV2 client;
    private final BackupFragmentListener listener;
    private final ProgressDialog progressDialog;
    private final Context context;
    private final String remotePath;
    private String errorMessage;

    private final boolean autoRestore;
    private boolean cancelled = false;

    /**
     * The dialog is shown right away, so the task has to be built on the UI thread with an
     * Activity context, which onDownloadFinished also casts to Activity.
     */
    public RestoreBackupTask(BackupFragmentListener listener, Context context, DbxClientV2 client) {

        this.autoRestore = false;
        this.listener = listener;
        this.context = context;
        this.client = client;
        remotePath = "/Android/";

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.drop_box_download_restore_message));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Returns true if the directory already exists or if mkdir creates it; mkdir does not create
     * missing parent directories.
     */
    private boolean ensureDirectory(File file) {
        if (file.exists()) {
            return true;
        } else {
            return file.mkdir();
        }
    }

    protected Boolean downloadBackup(Void... params) {
        try {
            ListFolderResult listing = client.files().listFolder(remotePath);

            // A missing or empty listing fails early with the empty-directory message.
            if (listing == null || listing.getEntries() == null || listing.getEntries().size() == 0) {
                this.errorMessage = this.context.getString(R.string.drop_box_download_empty_directory);
                return false;
            }

            Date lastModifiedDate = null;
            FileMetadata zipEntry = null;
            // Directories and other non-file entries are skipped. zipEntry ends as the last file
            // examined, but a download happens only when the date was set, which means the loop
            // broke on the matching entry, so zipEntry is that entry then.
            for (int i = 0; i < listing.getEntries().size(); i++) {
                if (!(listing.getEntries().get(i) instanceof FileMetadata)) {
                    continue;
                }
                zipEntry = (FileMetadata) listing.getEntries().get(i);
                // A date is taken only from a file entry with the backup's name and a positive
                // size. Otherwise lastModifiedDate stays null and the date error is reported.
                if (zipEntry.getSize() > 0 && zipEntry.getPathDisplay().endsWith("/Migraine-eDiary-Backup.zip")) {
                    lastModifiedDate = zipEntry.getClientModified();
                    break;
                }
            }

            Date currentDate = Calendar.getInstance().getTime();
            FileOutputStream outputStream;

            try {
                // The download target is a file named UnzippedBackUp at the root of external
                // storage. The stream is opened even when no backup date was found, and the else
                // branch then closes it.
                outputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "UnzippedBackUp"));
            } catch (FileNotFoundException e) {
                errorMessage = this.context.getString(R.string.drop_box_download_unable_to_create_local_file);
                return false;
            }

            // The backup's client-modified time must lie strictly before now; a missing date, or
            // one at or after the current time, gives the date error.
            if (lastModifiedDate != null && lastModifiedDate.before(currentDate)) {
                client.files().download(zipEntry.getPathDisplay(), zipEntry.getRev()).download(outputStream);
                outputStream.close();
                return true;
            } else {
                outputStream.close();
                this.errorMessage = this.context.getString(R.string.drop_box_download_date_time_error);
                return false;
            }

        } catch (DbxException e) {
            Logger.logDebug("DbxException " + e.getMessage() + e.toString());
        } catch (Exception ex) {
            Logger.logDebug("Exception " + ex.getMessage() + ex.toString());
        }
        // Reached only when an exception escaped; every such failure reports the authentication
        // message, whatever its cause.
        this.errorMessage = this.context.getString(R.string.dropbox_authenticate_error);
        return false;
    }

    protected void onDownloadFinished(Boolean result) {
        if (result) {
            // This folder is only checked or created here; it is not passed to unzip.
            File directory = new File(Environment.getExternalStorageDirectory(), "some_folder");
            if (ensureDirectory(directory)) {
                BackupUtils unzip = new BackupUtils();
                unzip.unzip(new File(Environment.getExternalStorageDirectory(), "UnzippedBackUp").getPath(), context);

                progressDialog.dismiss();

                // Show success message
                DialogHelper.showMessage((Activity) context, "", context.getString(R.string.drop_box_download_restore_success));

                // Runs after unzip: closeInstance, then mark the database created, then getInstance. This
                // way the helper handed to the app is obtained after the restore.
                HeadacheDatabase.closeInstance(context);
                PreferencesStore store = new PreferencesStore(context);
                store.markDbCreated();

                HeadacheDatabase dbHelper = HeadacheDatabase.getInstance(context);
                // Hand the reopened database to the application
                MigraineApp.getInstance().setDbHelper(dbHelper);
            } else {
                progressDialog.dismiss();
                DialogHelper.showMessage((Activity) context, "", context.getString(R.string.drop_box_download_unable_to_create_local_file));
            }
        } else {
            progressDialog.dismiss();

            // On failure the user sees errorMessage as set by downloadBackup, with a button that
            // only dismisses the dialog.
            DialogHelper.showConfirm((Activity) context, "", this.errorMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    protected void updateProgress(Long... progress) {
        progressDialog.setProgress((int) (progress[0] * 100.0 / 0.5));
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs downloadBackup on the worker thread; its Boolean goes to onPostExecute, which runs
        // on the UI thread.
        return downloadBackup(params);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        updateProgress(values);
    }

    @Override
    protected void onPostExecute( Boolean result ) {
        onDownloadFinished(result);
    }
}

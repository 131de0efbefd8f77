/*
 * Lets the user link or unlink a Dropbox account, then back up or restore the diary after a
 * storage-permission check and a confirm dialog. The link state is held in the linked field, and
 * updateLinkState mirrors it into the row colours, the rows' clickability and the connect button's
 * label. The button's click handler later reads that label back to choose between connecting and
 * disconnecting. onCreate reads the from_settings_screen argument before onCreateView uses it,
 * choosing between a settings view that shows the last backup date and a view with a "next" menu
 * item that ends the first run. Once onResume sees a link, BackupCheckTask looks for a backup in
 * the account and, together with the local database's contents, decides whether to offer a backup,
 * a restore or a choice of both.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.dropbox.DropboxBackupTask;
import com.pelletix.us.migraineediary.dropbox.DropboxClient;
import com.pelletix.us.migraineediary.dropbox.DropboxManager;
import com.pelletix.us.migraineediary.dropbox.RestoreBackupTask;
import com.pelletix.us.migraineediary.listeners.BackupFragmentListener;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DialogHelper;
import com.pelletix.us.migraineediary.reminder.Logger;
import com.pelletix.us.migraineediary.reminder.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BackupSettingsFragment extends Fragment implements BackupFragmentListener {

    /**
     * The backup and restore rows; updateLinkState makes them clickable only while an account is
     * linked.
     */
    private RelativeLayout sendLayout, retrieveLayout;
    /**
     * Refreshed each time the backup or restore dialog's yes button is pressed, so it reflects the
     * network at that moment rather than when the dialog opened.
     */
    private boolean networkAvailable = false;
    /**
     * Local copy of the link state, written only by updateLinkState. Both dialogs need it and
     * dropboxManager.isLinked() to be true before they start a task.
     */
    private boolean linked;
    /**
     * Its text doubles as state: onCreateView's click listener compares the label to tell whether
     * to connect or disconnect.
     */
    private TextView connectButton;
    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onResume reads it.
     */
    private DropboxManager dropboxManager;
    /**
     * Assigned in onCreateView; its dirty flag records whether the "added successfully" confirm
     * has been shown for the current link.
     */
    private MigraineApp app;
    /**
     * Overwritten in onCreate(Bundle). It stays true only when the "from_settings_screen" argument is
     * true, and becomes false when the arguments or the key are missing.
     */
    private  boolean fromSettings=true;
    /**
     * Greyed out with the faded colour while unlinked, so the user can see that the rows are
     * disabled.
     */
    private TextView backupText, restoreText;

    /**
     * Needs the views found in onCreateView and an attached context, because getContext() feeds
     * each colour lookup. It sets the button label that the click listener depends on, so it must
     * run before the first click.
     */
    private void updateLinkState(boolean linked) {
        this.linked = linked;

        if (linked) {
            sendLayout.setClickable(true);
            retrieveLayout.setClickable(true);
            backupText.setTextColor(ContextCompat.getColor(getContext(), R.color.pfzier_blue));
            restoreText.setTextColor(ContextCompat.getColor(getContext(), R.color.pfzier_blue));
            connectButton.setText(R.string.disconnect_to_dropbox);
        } else {
            backupText.setTextColor(ContextCompat.getColor(getContext(), R.color.pfzier_blue_faded));
            restoreText.setTextColor(ContextCompat.getColor(getContext(), R.color.pfzier_blue_faded));
            sendLayout.setClickable(false);
            retrieveLayout.setClickable(false);
            connectButton.setText(R.string.connect_to_dropbox);
            // Clearing the dirty flag on unlink lets onResume() show the "added successfully" confirm
            // again after the next link.
            app.setDirty(false);
        }
    }

    /**
     * The yes button picks its action from linked at the moment of the click: it unlinks if
     * already linked and otherwise starts authentication. In practice it is only opened while the
     * label reads "connect".
     */
    private void showConnectDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (linked) {
                            unlinkDropbox();
                        } else {
                            connectDropbox();
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The same disclaimer text and title are used by the backup and restore dialogs.
        builder.setMessage(
                getResources().getString(R.string.dropbox_disclaimer)).setTitle(
                getResources().getString(R.string.notice));
        builder.create().show();

    }

    private void connectDropbox() {
        dropboxManager.startAuthentication();
        // The state is read right after authentication starts, so it may still be false here.
        // onResume() re-checks isLinked and enables the rows once the link exists.
        updateLinkState(dropboxManager.isLinked());
    }

    /**
     * On yes, three checks run in order: the manager reports a link, the network is up, and the
     * local linked flag is set. The first one that fails shows a toast and no task starts. For
     * example, a linked account while offline gives the Network_Unavailable toast.
     */
    private void showBackupDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        networkAvailable = DropboxManager.isConnected(getActivity(), true);
                        if (dropboxManager.isLinked()) {
                            if (networkAvailable) {
                                if (linked) {
                                    // The backup goes into the "/Android/" folder, the same folder
                                    // BackupCheckTask later lists when it looks for the backup
                                    // file.
                                    new DropboxBackupTask(DropboxClient.getClient(),
                                            BackupSettingsFragment.this, getActivity(), "/Android/").execute(new Void[0]);
                                } else {
                                    Toast.makeText(
                                            getActivity().getApplicationContext(),
                                            R.string.please_link_to_dropbox_first,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(
                                        getActivity().getApplicationContext(),
                                        R.string.Network_Unavailable,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(
                                    getActivity().getApplicationContext(),
                                    R.string.please_link_to_dropbox_first,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setMessage(
                getResources().getString(R.string.dropbox_disclaimer)).setTitle(
                getResources().getString(R.string.notice));
        builder.create().show();
    }


    /**
     * Runs the same checks in the same order as showBackupDialog but starts RestoreBackupTask.
     * These toasts use the activity rather than the application context.
     */
    private void showRestoreDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        networkAvailable = DropboxManager.isConnected(getActivity(), true);
                        if (dropboxManager.isLinked()) {
                            if (networkAvailable) {
                                if (linked) {
                                    new RestoreBackupTask(BackupSettingsFragment.this, getActivity(),
                                            DropboxClient.getClient()).execute(new Void[0]);

                                } else {
                                    Toast.makeText(
                                            getActivity(),
                                            R.string.please_link_to_dropbox_first,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(
                                        getActivity(),
                                        R.string.Network_Unavailable,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(
                                    getActivity(),
                                    R.string.please_link_to_dropbox_first,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setMessage(
                getResources().getString(R.string.dropbox_disclaimer)).setTitle(
                getResources().getString(R.string.notice));
        builder.create().show();
    }

    /**
     * Called from the connect dialog's yes button and directly from the disconnect click, which
     * skips any dialog. Logging out comes first so that the state shown afterwards matches the
     * manager.
     */
    private void unlinkDropbox() {
        dropboxManager.logOut();
        updateLinkState(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // fromSettings has already been set by onCreate, which runs before this method.
        View view = inflater.inflate(R.layout.backupsettings, container, false);

        if(fromSettings) {
            getActivity().setTitle(getString(R.string.backupsettings));

            ((HomeActivity) getActivity()).updateMenuItems(this);
            LinearLayout lastBackup = (LinearLayout) view.findViewById(R.id.backup_settings_last_backup_ll);
            lastBackup.setVisibility(View.VISIBLE);
            TextView lastBackupText = (TextView) view.findViewById(R.id.backup_settings_last_backup_text);
            // Stored as epoch milliseconds; the default 0 means no backup has been recorded.
            // BackupCheckTask overwrites it with the client-modified time of the backup file it
            // finds in the account.
            Long lastBackupDate = (Long) Preferences.getPreference(getActivity(), "last_backup_date_long", Long.valueOf(0));
            if (lastBackupDate == 0) {
                lastBackupText.setText(R.string.no_last_backup);
            } else {
                // Shown with the month name spelt out and a 12-hour clock with an AM/PM marker, in
                // the device's default locale.
                lastBackupText.setText(new SimpleDateFormat("MMMM dd, yyyy, hh:mm a", Locale.getDefault()).format(lastBackupDate));
            }
        }

        CheckBox cb = (CheckBox) view.findViewById(R.id.backup_fragment_show_alert_checkbox);
        // Defaults to checked when the preference has never been stored. The listener writes each
        // toggle straight back under the same key.
        cb.setChecked((Boolean) Preferences.getPreference(getActivity(), "show_backup_alert", Boolean.TRUE));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Preferences.putPreference(getActivity(), "show_backup_alert", isChecked);
            }
        });

        backupText = (TextView) view.findViewById(R.id.tv_backup_data);
        restoreText = (TextView) view.findViewById(R.id.tv_restore_data);
        connectButton = (TextView) view.findViewById(R.id.connecttodropbox);
        retrieveLayout = (RelativeLayout) view.findViewById(R.id.btn_retreive);
        sendLayout = (RelativeLayout) view.findViewById(R.id.btn_send);


        // app and dropboxManager have to be set before updateLinkState, which uses app on its
        // unlinked branch.
        app=(MigraineApp) getActivity().getApplication();
        dropboxManager = DropboxManager.getInstance(getActivity());

        // Sets the initial label and row state before the click listener below can read the label.
        updateLinkState(dropboxManager.isLinked());
        // The backup row is only made visible here in settings mode; in any other mode it keeps
        // the visibility from the layout.
        if(fromSettings) {
            sendLayout.setVisibility(View.VISIBLE);
        }

        dropboxManager.verifyDropboxSetup();


        connectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {

                // The label is compared to both strings ignoring case. If it matches neither, the
                // click does nothing. The disconnect branch unlinks at once and then shows a
                // message, without asking for confirmation.
                String dropboxState = ((TextView) clickedView).getText().toString();
                if (dropboxState
                        .equalsIgnoreCase(getActivity().getResources().getString(
                                R.string.connect_to_dropbox))) {
                    showConnectDialog();
                } else if (dropboxState
                        .equalsIgnoreCase(getActivity().getResources().getString(
                                R.string.disconnect_to_dropbox))) {
                    unlinkDropbox();
                    DialogHelper.showMessage(getActivity(), "",
                            getActivity().getResources().getString(
                                    R.string.disconnected_to_dropbox));

                }

            }

        });

        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3 and 4 serve both as the action selector and as the permission request code, so
                // onRequestPermissionsResult can resume the same action.
                checkBackupPermission(3);
            }
        });

        retrieveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBackupPermission(4);
            }
        });

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return view;
    }

    /**
     * Checks the storage permission for backup and restore. When it is granted, the backup or restore
     * dialog is shown; otherwise the permission is explained or requested.
     *
     * @param requestCode 3 for a backup, 4 for a restore
     */
    private void checkBackupPermission(final int requestCode) {
        Log.i(">>> ", ">> checkPermissionBackup " + requestCode);
        // When the permission is missing there are three branches: explain and then request, point
        // to the settings screen, or request directly.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Android reports that a rationale is due, so the explanation is shown first and the
            // request is only made from its OK button.
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.i(">>> ", ">> else if " + requestCode);
                AppUtils.showDialog(getActivity(), getResources().getString(R.string.permission_backup),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                            }
                        });
            } else if (!shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    AppUtils.hasStoragePermissionSaved(getActivity())) {
                // No rationale is due but an earlier denial was saved, so the settings message is
                // shown and no request is made; the flow ends here.
                AppUtils.showDialog(getActivity(), AppUtils.fromHtml(getResources().getString(R.string.permission_backup_setting)));
            } else {
                // request permission
                Log.i(">>> ", ">> else else" + requestCode);
                // Neither a rationale nor a saved denial applies, so the system prompt is shown
                // directly and its answer arrives in onRequestPermissionsResult with the same
                // code.
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // The permission is granted, so the saved denial is cleared. A later revocation then
            // starts with a request again instead of the settings message.
            AppUtils.saveStoragePermission(getActivity(), false);
            Log.i(">>> ", ">> if " + requestCode);

            // Any code other than 3 or 4 does nothing once the permission is granted.
            if (requestCode == 3) {
                showBackupDialog();
            } else if (requestCode == 4) {
                showRestoreDialog();
            }
        }
    }

    /**
     * Handles only codes 3 and 4. A grant opens the matching dialog and clears the saved denial; a
     * refusal saves it, which checkBackupPermission reads to choose the settings message next
     * time. Only grantResults[0] is read because each request asks for a single permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request gives empty results, which count as cancelled.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 3: { // backup
                Log.i(">>>", ">> DROP_BOX_BACKUP_STORAGE_REQ_CODE");
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showBackupDialog();
                    AppUtils.saveStoragePermission(getActivity(), false);
                } else {
                    AppUtils.saveStoragePermission(getActivity(), true);
                }
                break;
            }
            case 4: { // restore
                Log.i(">>>", ">> DROP_BOX_RESTORE_STORAGE_REQ_CODE");
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showRestoreDialog();
                    AppUtils.saveStoragePermission(getActivity(), false);
                } else {
                    AppUtils.saveStoragePermission(getActivity(), true);
                }
                break;
            }

        }
    }

    /**
     * Runs before onCreateView, so fromSettings is settled before the view is built. The options
     * menu is enabled only outside settings mode.
     */
    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        Bundle arguments=getArguments();
        fromSettings=false;

        if(arguments!=null){
            fromSettings=arguments.getBoolean("from_settings_screen");
        }

        if(!fromSettings){
            setHasOptionsMenu(true);
        }
    }

    /**
     * The null check keeps this from failing if the inflated menu has no menu_next item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(!fromSettings) {
            inflater.inflate(R.menu.activity_about_app, menu);

            if(menu.findItem(R.id.menu_next)!=null){
                menu.findItem(R.id.menu_next).setVisible(true);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * "Next" stores is_first_run as false and starts HomeActivity on a new task that clears the
     * existing one, with initial_setup_complete_alert set to true. The call to super still runs,
     * and its value is returned, even after the item has been handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_next) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putBoolean("is_first_run", false);
            ed.apply();

            Intent intent = new Intent(getActivity(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("initial_setup_complete_alert", true);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens here while unlinked. This is where a link completed through
        // connectDropbox is first seen and the rows are enabled.
        if (dropboxManager.isLinked()) {
            try {
                dropboxManager.syncAccountInfo();
                updateLinkState(true);

                if(!app.isDirty()){
                    // Set before the confirm is shown so that a repeated call of onResume() cannot stack
                    // a second confirm. updateLinkState(false) clears it again.
                    app.setDirty(true);
                    DialogHelper.showConfirm(getActivity(), null, getResources().getString(R.string.alert_dropbox_added_successfully), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The check for an existing backup only starts once the user
                            // acknowledges the confirm.
                            new BackupCheckTask(DropboxClient.getClient(), getActivity()).execute(new Void[0]);
                            dialog.cancel();
                        }
                    });
                }

            } catch (IllegalStateException e) {
                // An IllegalStateException from the sync or the state update is shown as a short
                // toast: the error text followed directly by the exception's message.
                Toast.makeText(getActivity(), getResources().getString(R.string.dropbox_authenticate_error_msg) + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A raw AsyncTask. doInBackground returns checkBackupExists's Boolean, which onPostExecute
     * casts back before handleBackupResult acts on it. Work order: move any backup left in the old
     * folder, look for the backup file in "/Android/", record its date, then prompt on the UI
     * thread.
     */
    class BackupCheckTask extends AsyncTask {

        /**
         * Created and shown in onPreExecute, then dismissed in handleBackupResult.
         */
        ProgressDialog progressDialog;
        final Context context;
        /**
         * Supplied from DropboxClient.getClient() when onResume's confirm is acknowledged.
         */
        final com.dropbox.core.v2.DbxClientV2 client;

        public BackupCheckTask(com.dropbox.core.v2.DbxClientV2 client, Context context) {
            this.client = client;
            this.context = context;
        }

        /**
         * If "/Migraine eDiary/" lists any entries, the zip at the fixed path inside it is moved
         * into "/Android/" under the name checkBackupExists looks for, and then the old folder is
         * deleted. Any exception, including one for a missing old folder, is printed and swallowed
         * so the check can continue.
         */
        private void moveBackup(com.dropbox.core.v2.DbxClientV2 client) {

            try {
                com.dropbox.core.v2.files.ListFolderResult listOldBackup = client.files().listFolder("/Migraine eDiary/");
                // An old folder that lists no entries is left as it is, and nothing is moved.
                if (listOldBackup != null && listOldBackup.getEntries() != null && listOldBackup.getEntries().size() > 0) {
                    client.files().move("/Migraine eDiary/123456789012345/BackUp.zip", "/Android/Migraine-eDiary-Backup.zip");
                    // The delete only runs after the move has returned without throwing.
                    client.files().delete("/Migraine eDiary");
                }
            } catch (com.dropbox.core.v2.files.ListFolderErrorException e) {
                e.printStackTrace();
            } catch (com.dropbox.core.DbxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Runs on the background thread. It returns true as soon as the first matching file is
         * found. A listing with no entries, no match, or any exception gives false.
         */
        protected Boolean checkBackupExists(Void... params) {
            try {
                moveBackup(client);


                com.dropbox.core.v2.files.ListFolderResult search = client.files().listFolder("/Android/");
                if (search != null && search.getEntries() != null && search.getEntries().size() != 0) {
                    Date origin = null;
                    boolean found = false;
                    // Folders and any other entries that are not files are skipped.
                    for (int i = 0; i < search.getEntries().size(); i++) {
                        if (!(search.getEntries().get(i) instanceof com.dropbox.core.v2.files.FileMetadata)) {
                            continue;
                        }
                        com.dropbox.core.v2.files.FileMetadata file = (com.dropbox.core.v2.files.FileMetadata) search.getEntries().get(i);
                        // A backup counts as found when a file entry has the backup's name and its
                        // size is positive. Other entries in the folder are passed over.
                        if (file.getSize() > 0 && file.getPathDisplay().endsWith("/Migraine-eDiary-Backup.zip")) {
                            // The file's client-modified time becomes the last backup date shown
                            // in settings mode.
                            origin = file.getClientModified();
                            found = true;
                            break;
                        }
                    }
                    // origin is only non-null when a match was found, so a failed search leaves
                    // the stored date as it was.
                    if (origin != null) {
                        Preferences.putPreference(getActivity(), "last_backup_date_long", origin.getTime());
                    }
                    return found;
                } else {
                    return false;
                }
            } catch (com.dropbox.core.DbxException e) {
                return false;
            } catch (Exception e) {
                return false;
            }
        }


        /**
         * With a remote backup and local data, the user chooses between restore and backup. With a
         * remote backup and no local data, the restore flow starts. With no remote backup but
         * local data, the backup flow starts. With neither, nothing happens.
         */
        protected void handleBackupResult(Boolean result) {

            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            HeadacheDatabase headacheDatabase = HeadacheDatabase.getInstance(context);

            // result is never null because every path through checkBackupExists returns a boolean,
            // so the unboxing here cannot fail.
            if (result) { // drop box data available
                if (headacheDatabase.hasAnyData()) { // Local data present
                    Logger.logDebug("#### Local data Present , Drop Box data present");
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.drop_box_link_dialog_title));
                    builder.setMessage(context.getString(R.string.drop_box_link_dialog_text));
                    builder.setNegativeButton(context.getString(R.string.drop_box_link_and_restore), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkBackupPermission(4);
                            dialog.cancel();
                        }
                    });
                    builder.setPositiveButton(context.getString(R.string.drop_box_link_and_backup), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkBackupPermission(3);
                            dialog.cancel();
                        }
                    });
                    // Cannot be cancelled, so the user has to choose between restore and backup.
                    builder.setCancelable(false);
                    builder.create().show();
                } else { // Local data not available
                    Logger.logDebug("#### No Local data , drop box data present");
                    checkBackupPermission(4);
                }

            } else { // drop box data not available
                Logger.logDebug("#### Local data Present , No drop box data");
                if (headacheDatabase.hasAnyData()) {
                    checkBackupPermission(3);
                }
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cannot be cancelled, so it stays until handleBackupResult dismisses it after the
            // check.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.loading_please_wait_drop_box));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute(new Void[0]) passes that Void array itself as the varargs, so the cast to
            // Void[] holds.
            return checkBackupExists((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleBackupResult((Boolean) result);
        }
    }
}

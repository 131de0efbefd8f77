/*
 * Runs Dropbox linking, backup and restore through the Backup Settings screen, against a folder
 * named by the dropbox.stub.root property. In that folder, files/ holds the remote paths and
 * tokens/ has a file for each live token. Each test opens Home and goes to the screen, links with
 * connect, then answers the app's alerts in order, finding each one by its message text.
 * AsyncTasks run doInBackground when they are executed and post onPostExecute to the main looper,
 * so every click is followed by idle before a dialog is looked for. tearDown clears the static
 * database, client, sign-in result and DropboxManager singleton, so no link or open database
 * carries over into the next test.
 */
package com.pelletix.us.migraineediary.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.RegisteredUser;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.activities.PinActivity;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.dropbox.DropboxClient;
import com.pelletix.us.migraineediary.dropbox.DropboxManager;
import com.pelletix.us.migraineediary.fragments.BackupSettingsFragment;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Issue 14: Dropbox backup and restore (J04, J15-J20) through the local Dropbox stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * The backup's path under the folder, the same as its path in the user's Dropbox, and the file
     * both backup and the first-link check look for.
     */
    private static final String REMOTE = "files/Android/Migraine-eDiary-Backup.zip";
    /**
     * new File throws NullPointerException when the property is unset, so the build must supply
     * it.
     */
    private final File dropbox = new File(System.getProperty("dropbox.stub.root"));
    private Application context;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        RegisteredUser.seed(context, null);
        // Granted because the restore writes UnzippedBackUp under external storage.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // doInBackground at execute, onPostExecute on idle
        // Only files/ is cleared, so each test starts with no remote backup. tokens/ is kept, and
        // tests that need a failed token remove it themselves.
        delete(new File(dropbox, "files"));
    }

    @After
    public void tearDown() throws Exception {
        HeadacheDatabase.closeInstance(context);
        DropboxClient.clearClient();
        AuthActivity.result = null;
        // The manager's static instance is private, so it is cleared by reflection. The next
        // getInstance then builds a new manager. Renaming the field makes every tearDown throw
        // NoSuchFieldException.
        Field instance = DropboxManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there.
        // File.delete removes only empty folders, which is why children go first.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Entry i is dated (i + 1) days back with pain 3 + i. For example, count 2 gives entries one
     * and two days old with pain 3 and 4, both in the past.
     */
    private void addEntries(int count) {
        for (int i = 0; i < count; i++) {
            DiaryEntry entry = new DiaryEntry();
            entry.date = new Date(System.currentTimeMillis() - (i + 1) * 86_400_000L);
            entry.baseline = 3 + i;
            entry.title = "entry " + i;
            HeadacheDatabase.getInstance(context).insertHeadache(entry);
        }
    }

    private static void idle() {
        // One second of main-looper time runs the posted onPostExecute calls and any short delays
        // they post.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void dismissExpiry() {
        // AppUtils.dialog is static and may be shown again on every resume of Home. When it is
        // absent or closed, nothing happens.
        if (AppUtils.dialog != null && AppUtils.dialog.isShowing()) {
            AppUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    /** The shown dialog with the given message; clicks its button when button != 0. */
    private AlertDialog dialog(int message, int button) {
        String text = context.getString(message);
        // Collects every showing alert's message, so a failure lists what was on screen, for
        // example: no dialog "X" in | A | B.
        StringBuilder shown = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog) {
                shown.append(" | ").append(shadowOf((AlertDialog) d).getMessage());
            }
            if (d.isShowing() && d instanceof AlertDialog
                    && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                // Passing 0 only checks that the dialog is there and leaves it open.
                if (button != 0) {
                    ((AlertDialog) d).getButton(button).performClick();
                    idle();
                }
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog \"" + text + "\" in" + shown);
    }

    /** Home, drawer row 3 (Settings), then the Backup Settings row. */
    private void openBackupSettings() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        dismissExpiry();
        HomeActivity activity = home.get();
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        // performItemClick needs a row view, so the adapter builds the view for position 3, which
        // is then passed as both position and id.
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        idle();
        // The backupsettings container's header background is the part that takes the click.
        activity.findViewById(R.id.backupsettings).findViewById(R.id.registrationItemHeaderBg).performClick();
        idle();
        // Fails here if the drawer row or the header click did not put BackupSettingsFragment into
        // fragmentMain.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMain) instanceof BackupSettingsFragment);
    }

    private TextView view(int id) {
        return home.get().findViewById(id);
    }

    /** Connect, sign in (the stand-in's AuthActivity), and come back to the screen. */
    private void connect() {
        view(R.id.connecttodropbox).performClick();
        // The disclaimer must be accepted before the app starts the sign-in activity that is
        // checked next.
        dialog(R.string.dropbox_disclaimer, DialogInterface.BUTTON_POSITIVE);
        assertEquals(AuthActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // Pausing, stopping, restarting and resuming Home copies the return from the sign-in
        // screen, so the resume path picks up the sign-in result. The expiry notice may show again
        // on that resume, so it is dismissed again.
        home.pause().stop().restart().resume();
        idle();
        dismissExpiry();
    }

    private void setOffline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A DISCONNECTED Wi-Fi network with isAvailable false, so the app's connectivity check
        // reports that there is no network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void connectLinksAndFirstCheckBacksUpLocalEntries() throws Exception {
        addEntries(2);
        openBackupSettings();
        assertEquals(context.getString(R.string.no_last_backup), view(R.id.backup_settings_last_backup_text).getText());
        assertEquals(context.getString(R.string.connect_to_dropbox), view(R.id.connecttodropbox).getText());
        // A null latest toast means the app raised none while the screen opened.
        assertNull(ShadowToast.getTextOfLatestToast()); // the sign-in scheme is handled
        // Unticking the box must store false under show_backup_alert. The default of true passed
        // to the read makes a missing key fail the check.
        view(R.id.backup_fragment_show_alert_checkbox).performClick();
        assertEquals(false, Preferences.getPreference(context, "show_backup_alert", true));

        connect();
        assertEquals(context.getString(R.string.disconnect_to_dropbox), view(R.id.connecttodropbox).getText());
        assertTrue(home.get().findViewById(R.id.btn_send).isClickable());
        // First link: the check finds no remote backup and local entries, so it offers the backup.
        dialog(R.string.alert_dropbox_added_successfully, DialogInterface.BUTTON_POSITIVE);
        dialog(R.string.dropbox_disclaimer, DialogInterface.BUTTON_POSITIVE);
        dialog(R.string.dropbox_successful_backup, 0);

        File remote = new File(dropbox, REMOTE);
        // The zip left in the cache dir must be what was uploaded, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(context.getCacheDir(), "Migraine-eDiary-Backup.zip").toPath()),
                Files.readAllBytes(remote.toPath()));
        assertTrue((Long) Preferences.getPreference(context, "last_backup_date_long", 0L) > 0);
    }

    @Test
    public void restoreBringsBackTheBackedUpEntries() throws Exception {
        addEntries(2);
        openBackupSettings();
        connect();
        dialog(R.string.alert_dropbox_added_successfully, DialogInterface.BUTTON_POSITIVE);
        dialog(R.string.dropbox_disclaimer, DialogInterface.BUTTON_POSITIVE);
        dialog(R.string.dropbox_successful_backup, DialogInterface.BUTTON_POSITIVE);
        // Added after the backup, so the count goes from 3 back to 2 only if the restore replaces
        // the database with the backed-up one.
        addEntries(1);
        assertEquals(3, HeadacheDatabase.getInstance(context).getAllHeadaches().size());

        home.get().findViewById(R.id.btn_retreive).performClick();
        idle();
        dialog(R.string.dropbox_disclaimer, DialogInterface.BUTTON_POSITIVE);
        dialog(R.string.drop_box_download_restore_success, 0);

        // The zip made and uploaded by DropboxBackupTask comes back byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(context.getCacheDir(), "Migraine-eDiary-Backup.zip").toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "UnzippedBackUp").toPath()));
        assertEquals(2, HeadacheDatabase.getInstance(context).getAllHeadaches().size());
    }

    @Test
    public void sendRowShowsTheLinkAndNetworkMessages() {
        openBackupSettings();
        // Before linking, the disclaimer still comes first, and the refusal is then shown as a
        // toast rather than a dialog.
        home.get().findViewById(R.id.btn_send).performClick();
        idle();
        dialog(R.string.dropbox_disclaimer, DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.please_link_to_dropbox_first), ShadowToast.getTextOfLatestToast());

        connect();
        dialog(R.string.alert_dropbox_added_successfully, DialogInterface.BUTTON_POSITIVE);
        delete(new File(dropbox, "tokens")); // access withdrawn at the service
        home.get().findViewById(R.id.btn_send).performClick();
        idle();
        dialog(R.string.dropbox_disclaimer, DialogInterface.BUTTON_POSITIVE);
        // With the token file gone, the send fails at the service and the error alert is shown.
        dialog(R.string.drop_box_download_drop_box_error, DialogInterface.BUTTON_POSITIVE);

        // Goes offline last, because the network stays offline for the rest of the test.
        setOffline();
        home.get().findViewById(R.id.btn_send).performClick();
        idle();
        dialog(R.string.dropbox_disclaimer, DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.Network_Unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkWithOldRemoteBackupAndLocalEntriesOffersTheChoice() throws Exception {
        // An older backup at a different remote path, written before linking.
        File legacy = new File(dropbox, "files/Migraine eDiary/123456789012345/BackUp.zip");
        legacy.getParentFile().mkdirs();
        Files.write(legacy.toPath(), "old backup".getBytes());
        addEntries(2);
        openBackupSettings();
        connect();
        dialog(R.string.alert_dropbox_added_successfully, DialogInterface.BUTTON_POSITIVE);

        File remote = new File(dropbox, REMOTE);
        // After linking, the old folder is gone, and the stored last-backup time equals the new
        // remote file's modification time.
        assertFalse(new File(dropbox, "files/Migraine eDiary").exists());
        assertEquals(remote.lastModified(), Preferences.getPreference(context, "last_backup_date_long", 0L));
        // The app asks whether to back up or restore. Its negative button is labelled
        // link-and-restore, and the positive one backs up.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.drop_box_link_dialog_text), shadowOf(choice).getMessage().toString());
        assertEquals(context.getString(R.string.drop_box_link_and_restore),
                choice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // back up
        idle();
        dialog(R.string.dropbox_disclaimer, DialogInterface.BUTTON_POSITIVE);
        dialog(R.string.dropbox_successful_backup, 0);
        // Backing up overwrites the remote file with the freshly made zip from the cache.
        assertArrayEquals(Files.readAllBytes(new File(context.getCacheDir(), "Migraine-eDiary-Backup.zip").toPath()),
                Files.readAllBytes(remote.toPath()));
    }

    @Test
    public void restoreFromEmptyFolderSaysSo() {
        openBackupSettings();
        connect();
        dialog(R.string.alert_dropbox_added_successfully, DialogInterface.BUTTON_POSITIVE);
        // An empty Android folder, so the restore lists the folder and finds no backup in it.
        new File(dropbox, "files/Android").mkdirs();
        home.get().findViewById(R.id.btn_retreive).performClick();
        idle();
        dialog(R.string.dropbox_disclaimer, DialogInterface.BUTTON_POSITIVE);
        dialog(R.string.drop_box_download_empty_directory, 0);
    }

    @Test
    public void disconnectRevokesTheTokenAndDisablesTheRows() {
        openBackupSettings();
        connect();
        dialog(R.string.alert_dropbox_added_successfully, DialogInterface.BUTTON_POSITIVE);
        // The token the link stored, read before disconnecting so its file under tokens/ can be
        // checked afterwards.
        String token = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("ACCESS_TOKEN", null);

        view(R.id.connecttodropbox).performClick();
        idle();
        dialog(R.string.disconnected_to_dropbox, 0);
        assertEquals(context.getString(R.string.connect_to_dropbox), view(R.id.connecttodropbox).getText());
        assertFalse(home.get().findViewById(R.id.btn_send).isClickable());
        // Disconnecting removed the token's file, and the row label and the send row went back to
        // their unlinked state.
        assertFalse(new File(new File(dropbox, "tokens"), token).exists());
    }

    @Test
    public void relinkAfterAnOfflineDisconnectFindsTheBackupBesideAnotherFile() throws Exception {
        addEntries(2);
        openBackupSettings();
        connect();
        dialog(R.string.alert_dropbox_added_successfully, DialogInterface.BUTTON_POSITIVE);
        dialog(R.string.dropbox_disclaimer, DialogInterface.BUTTON_POSITIVE);
        dialog(R.string.dropbox_successful_backup, DialogInterface.BUTTON_POSITIVE);
        // Another file placed beside the backup, so the later search has to pick the backup out of
        // a folder with more than one file.
        Files.write(new File(dropbox, "files/Android/notes.txt").toPath(), "kept by the user".getBytes());
        delete(new File(dropbox, "tokens")); // the token revoke fails, as when offline

        view(R.id.connecttodropbox).performClick();
        idle();
        // Even though the revoke fails, disconnecting still reports success and clears the local
        // link.
        dialog(R.string.disconnected_to_dropbox, DialogInterface.BUTTON_POSITIVE);
        connect();
        dialog(R.string.alert_dropbox_added_successfully, DialogInterface.BUTTON_POSITIVE);
        // The new link's client lists the folder; its backup is found, so the user may restore it.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.drop_box_link_dialog_text), shadowOf(choice).getMessage().toString());
        // A third local entry is added before the restore, so the count of 2 afterwards shows the
        // restore replaced the database.
        addEntries(1);
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // restore
        idle();
        dialog(R.string.dropbox_disclaimer, DialogInterface.BUTTON_POSITIVE);
        dialog(R.string.drop_box_download_restore_success, 0);
        assertEquals(2, HeadacheDatabase.getInstance(context).getAllHeadaches().size());
    }

    /**
     * Sets up a PIN user with two entries, a token stored straight into "prefs" without signing
     * in, and a last backup exactly one day old. It returns the controller unstarted, so a test
     * can change the network before setup.
     */
    private ActivityController<PinActivity> pinScreenWithDailyBackupDue() {
        RegisteredUser.seed(context, "1234");
        addEntries(2);
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putString("ACCESS_TOKEN", com.dropbox.core.v2.DbxRawClientV2.newToken()).commit();
        Preferences.putPreference(context, "last_backup_date_long", System.currentTimeMillis() - 86_400_000L);
        return Robolectric.buildActivity(PinActivity.class);
    }

    @Test
    public void pinScreenOnANewDayBacksUpQuietly() {
        pinScreenWithDailyBackupDue().setup();
        idle();
        assertTrue(new File(dropbox, REMOTE).isFile());
        assertFalse(DropboxManager.getInstance(context).isNewDaySinceLastBackup());
        assertEquals(0, Preferences.getPreference(context, "failed_backup_count", -1));
    }

    @Test
    public void thirdFailedDailyBackupAlertsAndResetsTheCount() {
        ActivityController<PinActivity> pin = pinScreenWithDailyBackupDue();
        setOffline();
        pin.setup();
        idle();
        assertEquals(1, Preferences.getPreference(context, "failed_backup_count", -1));
        pin.pause().resume();
        assertEquals(2, Preferences.getPreference(context, "failed_backup_count", -1));
        assertFalse(context.getString(R.string.backup_failed_alert_text).equals(ShadowToast.getTextOfLatestToast()));
        pin.pause().resume();
        idle();
        assertEquals(context.getString(R.string.backup_failed_alert_text), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Preferences.getPreference(context, "failed_backup_count", -1));
        assertFalse(new File(dropbox, REMOTE).exists());
    }

    @Test
    public void unzipCopiesTheBackedUpFilesOverTheDatabase() throws Exception {
        // Opens the database first, so its folder exists before unzip writes into it.
        HeadacheDatabase.getInstance(context);
        File zip = new File(Environment.getExternalStorageDirectory(), "UnzippedBackUp");
        byte[] db = "restored database".getBytes(), journal = "restored journal".getBytes();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entries sit under a folder in the zip, while the checks below expect each one by
            // its base name in the database folder.
            out.putNextEntry(new ZipEntry("some_folder/migraineedairy"));
            out.write(db);
            out.putNextEntry(new ZipEntry("some_folder/migraineedairy-journal"));
            out.write(journal);
        }

        new BackupUtils().unzip(zip.getPath(), context);

        File folder = context.getDatabasePath("migraineedairy").getParentFile();
        assertArrayEquals(db, Files.readAllBytes(new File(folder, "migraineedairy").toPath()));
        assertArrayEquals(journal, Files.readAllBytes(new File(folder, "migraineedairy-journal").toPath()));
    }
}

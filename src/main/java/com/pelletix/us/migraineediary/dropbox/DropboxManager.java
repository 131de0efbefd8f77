/*
 * Coordinates Dropbox linking and automatic backup through a singleton. The access token is cached
 * in the private prefs file: isLinked and syncAccountInfo copy it from the Dropbox Auth result on
 * first use, syncAccountInfo then builds the shared DropboxClient and the Picasso setup, and
 * logOut clears the prefs and the client. autoBackup checks data, link, storage permission and
 * network before starting a DropboxBackupTask. It counts failures in Preferences so that
 * handleBackupFailure may alert the user after three.
 */
package com.pelletix.us.migraineediary.dropbox;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.reminder.Logger;
import com.pelletix.us.migraineediary.reminder.Preferences;

import java.util.Calendar;

public class DropboxManager {

    private final Context context;
    private static DropboxManager instance;

    // Singleton implementation for this class
    private DropboxManager(Context context) {
        this.context = context;
    }

    /**
     * Get existing instance of DropboxManager or create new one
     */
    public static DropboxManager getInstance(Context context) {
        // The first caller's context is kept for the life of the process; later calls return the
        // same instance whatever context they pass.
        if (instance == null) {
            instance = new DropboxManager(context);
        }
        return instance;
    }

    /**
     * Initializes the Dropbox client and Picasso with the given access token
     */
    private void initClient(String key) {
        // createClient keeps any existing client, so Picasso is rebuilt here around whichever
        // client is already stored.
        DropboxClient.createClient(key);
        PicassoSetup.initPicasso(context, DropboxClient.getClient());
    }

    /**
     * Is device connected to a network
     */
    public static boolean isConnected(Context context, boolean showWarning) {

        // Returns true whenever the active network is connected, of any type. showWarning only
        // matters in that case: it adds a toast when Wi-Fi is not connected and never changes the
        // result.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (showWarning) {
                showWifiWarning(context);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return whether a connected network of the given type is available
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean hasNetworkOfType(ConnectivityManager cm, int type) {
        // Scans every network, since the active one may not be Wi-Fi; the first connected network
        // of the given type ends the scan.
        Network[] networks = cm.getAllNetworks();
        for (Network network : networks) {
            NetworkInfo networkInfo = cm.getNetworkInfo(network);
            if (networkInfo != null) {
                if (networkInfo.getType() == type && networkInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Show wifi warning alert
     */
    @SuppressWarnings("deprecation")
    private static void showWifiWarning(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean connected = false;

        // Below Lollipop getAllNetworks is not available, so the deprecated per-type lookup is
        // used instead.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            connected = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } else {
            connected = hasNetworkOfType(connManager, ConnectivityManager.TYPE_WIFI);
        }

        if (!connected) {
            Toast.makeText(context, R.string.OptionalSetting_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void clearPreferences() {
        // Clears the whole prefs file, including ACCESS_TOKEN and user-id, so afterwards isLinked
        // depends only on Auth.getOAuth2Token.
        SharedPreferences prefs = context.getSharedPreferences("prefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * Do some checks to show alert if the verification has failed
     */
    public void verifyDropboxSetup() {

        if ("YOUR_DROPBOX_APP_KEY".startsWith("CHANGE") || "YOUR_DROPBOX_APP_SECRET".startsWith("CHANGE")) {
            Toast.makeText(context, context.getString(R.string.drop_box_utility_check_keys), Toast.LENGTH_SHORT).show();
            return;
        }

        // Builds a URI whose scheme is db- followed by the app key string, and checks that some
        // activity on the device resolves it. When none does, a toast names the scheme.
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        String scheme = "db-" + "YOUR_DROPBOX_APP_KEY" + "://";
        String uri = scheme + "1" + "/test";
        testIntent.setData(Uri.parse(uri));
        PackageManager pm = context.getPackageManager();
        if (0 == pm.queryIntentActivities(testIntent, 0).size()) {
            String message = context.getString(R.string.drop_box_utility_scheme_error) + "db-" + "YOUR_DROPBOX_APP_KEY";
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void startAuthentication() {
        Auth.startOAuth2Authentication(context, "YOUR_DROPBOX_APP_KEY");
    }

    /**
     * A token found only in the Auth result is persisted here, so later calls find it in prefs.
     */
    public boolean isLinked() {
        boolean isLinked = false;

        SharedPreferences prefs = context.getSharedPreferences("prefs", Activity.MODE_PRIVATE);
        String oauth2AccessToken = prefs.getString("ACCESS_TOKEN", null);

        if (oauth2AccessToken == null) {
            oauth2AccessToken = Auth.getOAuth2Token();
            if (oauth2AccessToken != null) {
                prefs.edit().putString("ACCESS_TOKEN", oauth2AccessToken).apply();
            }
        }

        if (oauth2AccessToken != null) {
            isLinked = true;
        }

        return isLinked;
    }

    /**
     * Must run after authentication returns, and in each new process before getClient, so that
     * DropboxClient has a client; getClient throws IllegalStateException otherwise.
     */
    public void syncAccountInfo() {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Activity.MODE_PRIVATE);
        String oauth2AccessToken = prefs.getString("ACCESS_TOKEN", null);
        if (oauth2AccessToken == null) {
            oauth2AccessToken = Auth.getOAuth2Token();
            if (oauth2AccessToken != null) {
                prefs.edit().putString("ACCESS_TOKEN", oauth2AccessToken).apply();
                this.initClient(oauth2AccessToken);
            }
        } else {
            this.initClient(oauth2AccessToken);
        }

        // user-id is written only when Auth reports a uid that differs from the stored one; a null
        // uid leaves it untouched.
        String uid = Auth.getUid();
        String storedUid = prefs.getString("user-id", null);
        if (uid != null && !uid.equals(storedUid)) {
            prefs.edit().putString("user-id", uid).apply();
        }
    }

    public void logOut() {
        // Prefs are cleared first so that the local token is removed even if the calls below
        // throw. clearClient runs either way, so the next link builds a client with its new token.
        clearPreferences();

        try {
            AuthActivity.result = null;
            // tokenRevoke needs a client. With none, getClient throws IllegalStateException, which
            // the last catch logs.
            DropboxClient.getClient().auth().tokenRevoke();
        } catch (DbxApiException e) {
            Logger.logDebug("logOut Exc >> " + e.getMessage());
            e.printStackTrace();
        } catch (DbxException e) {
            Logger.logDebug("logOut Exc >> " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.logDebug("logOut Exc >> " + e.getMessage());
            e.printStackTrace();
        } finally {
            DropboxClient.clearClient();
        }
    }

    public void autoBackup() {
        try {
            // getInstance returns this same singleton, so manager is this object.
            DropboxManager manager = DropboxManager.getInstance(this.context);
            int failedBackupCount = (Integer) Preferences.getPreference(this.context, "failed_backup_count", 0);

            HeadacheDatabase headacheDatabase = HeadacheDatabase.getInstance(this.context);

            // Conditions for backup
            // - Data available in DB
            // - Dropbox is linked
            // - Write permission given
            // - Online

            if (headacheDatabase.hasAnyData()) {
                Logger.logDebug("##### Auto Backup - Data present in DB");

                // If the database is empty or Dropbox is not linked, the method returns without
                // touching failed_backup_count.
                if (manager.isLinked()) {
                    Logger.logDebug("##### Auto Backup - DropBox is linked");

                    int permissionCheck = ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        // Check if device is online
                        if (DropboxManager.isConnected(this.context, false)) {
                            // syncAccountInfo runs first so that DropboxClient holds a client
                            // before getClient is called on the next line.
                            manager.syncAccountInfo();
                            DropboxBackupTask loadData = new DropboxBackupTask(this.context,
                                    DropboxClient.getClient(),
                                    "/Android/"
                            );
                            loadData.execute();
                            // Returning here skips handleBackupFailure; this method does not track
                            // the outcome of the backup task.
                            return;
                        }
                        else {
                            Logger.logDebug("##### Auto Backup Fails - No Network");
                            Preferences.putPreference(this.context, "failed_backup_count", ++failedBackupCount);
                        }
                    }
                    else {
                        Logger.logDebug("##### Auto Backup Fails - Permission not given");
                        Preferences.putPreference(this.context, "failed_backup_count", ++failedBackupCount);
                    }

                    // Reached only after one of the two failure branches has raised the count. For
                    // example, a third offline attempt moves the count from 2 to 3, and
                    // handleBackupFailure then resets it and may show the alert.
                    handleBackupFailure();
                }
            }
        } catch (IllegalStateException e) {
            // Exceptions from any step, including a missing client, are logged rather than passed
            // to the caller.
            Logger.logDebug("##### IllegalStateException:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.logDebug("##### Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isNewDaySinceLastBackup() {
        // A stored 0 means no backup has been recorded, and the method returns false for it.
        // Otherwise it compares the year, month and day-of-month fields of now against the stored
        // time one by one.
        long last_backup_date_long = (Long) Preferences.getPreference(this.context, "last_backup_date_long", (long)0);

        if(last_backup_date_long == 0) {
            return false;
        }

        Calendar last_backup_date = Calendar.getInstance();
        last_backup_date.setTimeInMillis(last_backup_date_long);

        Calendar today = Calendar.getInstance();

        return today.get(Calendar.YEAR) > last_backup_date.get(Calendar.YEAR) || today.get(Calendar.MONTH) > last_backup_date.get(Calendar.MONTH) || today.get(Calendar.DAY_OF_MONTH) > last_backup_date.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The alert needs at least three recorded failures. The count is reset to 0 whether or not the
     * alert is shown, and show_backup_alert defaults to true when unset.
     */
    public void handleBackupFailure() {
        int failedBackupCount = (Integer) Preferences.getPreference(this.context, "failed_backup_count", 0);
        Logger.logDebug("##### Auto Backup Fail = " + failedBackupCount);

        if (failedBackupCount >= 3) {
            // Reset count to 0
            Preferences.putPreference(this.context, "failed_backup_count", 0);
            if ((Boolean) Preferences.getPreference(this.context, "show_backup_alert", true)) {
                Logger.logDebug("##### Auto Backup show alert");
                Toast.makeText(this.context, this.context.getString(R.string.backup_failed_alert_text), Toast.LENGTH_LONG).show();
            }
        }
    }
}

package com.pelletix.us.migraineediary.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.RegisteredUser;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.reminder.AppFlags;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts Home as a registered user without a PIN and moves through its drawer and screens. */
final class Home {
    private Home() {
    }

    /** A fresh start: the expiry notice shows on resume and is dismissed as the user would. */
    static HomeActivity start() {
        RegisteredUser.seed(RuntimeEnvironment.getApplication(), null);
        AppFlags.active = false;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog expiry = ShadowAlertDialog.getLatestAlertDialog();
        expiry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        return home;
    }

    /** Drawer rows: 0 My Migraine, 1 Calendar, 2 Reports, 3 Settings, 4 Info. */
    static Fragment openDrawerRow(HomeActivity home, int row) {
        ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(null, row, row);
        idle(300);
        return current(home);
    }

    static Fragment current(HomeActivity home) {
        idle(0);
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
    }

    static void pressBack(HomeActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    /** Runs what is due within the given time, and at least one frame of layout. */
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(Math.max(millis, 20), TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

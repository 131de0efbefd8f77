/*
 * Base class for the screen tests. Before each test it starts HomeActivity for a seeded registered
 * user and makes async tasks run at once on the calling thread. It then lets the delayed start
 * screen in, dismisses an expiry dialog if one is shown, and opens the database; after each test
 * it closes the database instance. The helpers put a fragment into fragmentMain on the back stack,
 * read the current fragment, the title and the dialog text, click dialog buttons, and store
 * medicines and headaches. The helpers that navigate or click end with idle(), so fragment commits
 * and other queued main-looper work have run before the test asserts.
 */
package com.pelletix.us.migraineediary.unopened;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.RegisteredUser;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.model.Medication;
import com.pelletix.us.migraineediary.model.Medicine;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** A registered user in HomeActivity (expiry notice dismissed); screens are put into fragmentMain directly. */
abstract class ScreenTest {
    Context context;
    MigraineApp app;
    HeadacheDatabase db;
    HomeActivity activity;

    @Before
    public void startHome() {
        context = RuntimeEnvironment.getApplication();
        app = (MigraineApp) context;
        RegisteredUser.seed(context, null);
        // With Runnable::run as the executor, AsyncTask work finishes inside the call that starts
        // it, so its results are in place before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the start screen goes in after 300 ms
        AlertDialog expiry = ShadowAlertDialog.getLatestAlertDialog();
        if (expiry != null) { // not shown again once an earlier test in this JVM dismissed it
            expiry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // closeInstance in @After pairs with this getInstance.
        db = HeadacheDatabase.getInstance(context);
    }

    @After
    public void closeDatabase() {
        HeadacheDatabase.closeInstance(context);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As HomeActivity.replaceFragment does, with the arguments the screen reads. */
    <F extends Fragment> F open(F fragment, Bundle args) {
        // Arguments are set before the commit, as Fragment requires; null leaves the screen with
        // no arguments at all.
        fragment.setArguments(args);
        // addToBackStack lets activity.onBackPressed return to the screen that was in fragmentMain
        // before.
        activity.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.fragmentMain, fragment).commit();
        idle();
        return fragment;
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
    }

    String title() {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(activity.getActionBar().getTitle());
    }

    Medicine medicine(String name, String dose) {
        Medicine m = new Medicine("en");
        m.name = name;
        m.dose = dose;
        // insertMedicine returns a long row id, which is narrowed to int for the id field.
        m.id = (int) db.insertMedicine(m);
        return m;
    }

    /** A stored headache with the given intakes (medicine, dose) and other treatments. */
    DiaryEntry headache(Date date, int hours, Object... intakes) {
        DiaryEntry entry = new DiaryEntry();
        entry.date = date;
        entry.peak = hours;
        entry.episodes = new ArrayList<>();
        entry.medications = new ArrayList<>();
        // A Medicine is followed by its Integer dose, and ++i skips past that dose; any other
        // value is cast to Medication. For example, (alpha, 2, cold) gives one intake of alpha at
        // dose 2 plus one medication. A Medicine with no dose after it runs past the array, and a
        // wrong type fails with ClassCastException.
        for (int i = 0; i < intakes.length; i++) {
            if (intakes[i] instanceof Medicine) {
                Episode intake = new Episode();
                intake.measurement = (Medicine) intakes[i];
                intake.intensity = (Integer) intakes[++i];
                // Each intake takes the headache's own date as its timestamp.
                intake.timestamp = date;
                entry.episodes.add(intake);
            } else {
                entry.medications.add((Medication) intakes[i]);
            }
        }
        return db.insertHeadache(entry);
    }

    static Bundle config(String key, int value) {
        Bundle args = new Bundle();
        args.putInt(key, value);
        return args;
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null once the latest dialog is dismissed, so a test can tell whether a new warning
        // appeared; it throws if no dialog was ever shown.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void clickDialog(int which) {
        // idle() lets the click's handler and any navigation it starts finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }
}

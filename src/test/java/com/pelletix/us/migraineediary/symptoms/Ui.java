/*
 * Drives one HomeActivity, created with a seeded registered user who has no PIN, the way a user
 * would. Each action is a view-level click, key press or text change followed by a 400 ms
 * main-looper idle, so posted work such as delayed fragment swaps runs before the test looks.
 * Actions return this so tests can chain them. The readers flatten the visible text of a view tree
 * into "|"-joined strings for comparison. Dialogs are read and answered through the latest
 * AlertDialog that Robolectric recorded.
 */
package com.pelletix.us.migraineediary.symptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

/** Drives HomeActivity as a registered user would: taps, typing, action-bar icons, Back, dialogs. */
public final class Ui {
    /**
     * The activity under test; callers use it for resources, view lookups and as the database's
     * context.
     */
    public final HomeActivity home;

    public Ui() {
        // setUp elsewhere does the same; here it makes HomeActivity show its notice, which ok then
        // answers.
        AppFlags.active = false; // as in a new process
        RegisteredUser.seed(RuntimeEnvironment.getApplication(), null);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The idle lets the notice appear before ok presses the positive button of whichever alert
        // was shown last.
        idle();
        ok(); // the app's expiry notice, dismissed as the user would
    }

    public void idle() {
        // 400 ms covers the 300 ms drawer swap delay with time to spare.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    public Fragment screen() {
        // The current screen is whatever fragment occupies fragmentMain.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
    }

    /** Taps a drawer row (0 My Migraine, 3 Settings); the screen swaps 300 ms later. */
    public Ui drawer(int row) {
        ListView list = (ListView) home.findViewById(R.id.list_slidermenu);
        // getChildAt finds only rows that are laid out; the row number is passed as both the
        // position and the id.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        return this;
    }

    public Ui tap(int id) {
        View v = home.findViewById(id);
        // Rows built with a header child take the click on that header; other views are clicked
        // directly.
        View header = v.findViewById(R.id.registrationItemHeaderBg);
        (header != null ? header : v).performClick();
        idle();
        return this;
    }

    public Ui type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
        idle();
        return this;
    }

    /** Taps the row whose text contains label in the given list. */
    public Ui row(int listId, String label) {
        ListView list = (ListView) home.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(label)) {
                // The child index plus the first visible position gives the adapter position. Only
                // laid-out rows are searched, so a label scrolled out of view fails with the
                // visible texts in the message.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                idle();
                return this;
            }
        }
        throw new AssertionError(label + " not shown in " + texts(list));
    }

    public static String texts(View v) {
        // A view that is not VISIBLE adds nothing, and neither does its subtree. For example, a
        // row whose shown TextViews read "Symptoms" and "2" gives "Symptoms|2|".
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder(v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() + "|" : "");
        // Children are appended depth-first in order, after the group's own text when the group is
        // itself a TextView.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Labels of the rows ticked in a list, "|"-joined. */
    public String ticked(int listId) {
        ListView list = (ListView) home.findViewById(listId);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Each row must hold its CheckBox as child 0 and its label as child 1; only the labels
            // of checked rows are joined.
            if (((android.widget.CheckBox) row.getChildAt(0)).isChecked()) b.append(texts(row.getChildAt(1)));
        }
        return b.toString();
    }

    public String title() {
        return home.getActionBar().getTitle().toString();
    }

    public String texts(int id) {
        return texts(home.findViewById(id));
    }

    /** The action-bar item as shown: null when hidden. */
    public View icon(int itemId) {
        // Searches from the decor view because action-bar items sit outside the activity's content
        // view.
        View v = find(home.getWindow().getDecorView(), itemId);
        return v != null && v.isShown() ? v : null;
    }

    private static View find(View v, int id) {
        // Matching on the class's simple name counts only the rendered menu item, not a content
        // view that happens to share the id.
        if (v.getId() == id && v.getClass().getSimpleName().equals("ActionMenuItemView")) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    public Ui click(int itemId) {
        View v = icon(itemId);
        // Fails with the item id when the icon is missing or hidden, instead of a null
        // dereference.
        assertTrue("icon " + itemId + " shown", v != null);
        v.performClick();
        idle();
        return this;
    }

    public Ui back() {
        // Both down and up are sent so the activity sees a complete Back press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        return this;
    }

    /** The showing alert's message; fails when none shows. */
    public String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must still be showing, not merely be the last one created.
        assertTrue("a dialog shows", d != null && d.isShowing());
        return shadowOf(d).getMessage().toString();
    }

    public String dialogTitle() {
        // Unlike message, this does not require the dialog to be showing.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    public Ui expect(int stringId) {
        assertEquals(home.getString(stringId), message());
        return this;
    }

    /** Presses the showing dialog's positive button. */
    public Ui ok() {
        // Does not check that the alert is still showing; the main looper is idled afterwards so
        // the click's effects settle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return this;
    }
}

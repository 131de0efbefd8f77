/*
 * Drives HomeActivity under Robolectric to check three things: that the default symptom, trigger
 * and other-treatment lists are seeded on first start, what the profile header and opening screen
 * show after setup, and that back-press and drawer navigation behave. setUp seeds a registered
 * user and clears AppFlags.active before each test, and tearDown closes the database singleton
 * afterwards. The start helper builds and resumes the activity and dismisses the expiry notice
 * each launch shows. It then idles the main looper so the first fragment is committed, and current
 * reports whichever fragment sits in the main container.
 */
package com.pelletix.us.migraineediary.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.RegisteredUser;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.fragments.HeadacheTabsFragment;
import com.pelletix.us.migraineediary.fragments.InfoFragment;
import com.pelletix.us.migraineediary.fragments.MyMigraineFragment;
import com.pelletix.us.migraineediary.fragments.ReportFragment;
import com.pelletix.us.migraineediary.fragments.SettingsFragment;
import com.pelletix.us.migraineediary.model.NavItem;
import com.pelletix.us.migraineediary.reminder.AppFlags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Home seeds the default lists (J22), opens with the profile and Reports (J23), and its drawer opens each row (J24). */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {
    /**
     * Application context used for resources, seeding and the database singleton.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registers the test user before any activity is built; the second argument is null here,
        // while PinTest passes a PIN string.
        RegisteredUser.seed(context, null);
        // Static, so it is reset explicitly rather than left as an earlier test set it.
        AppFlags.active = false;
    }

    @After
    public void tearDown() {
        // Closing the singleton means each test gets a newly opened database instance.
        HeadacheDatabase.closeInstance(context);
    }

    private HomeActivity start(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Every launch here shows the new-user expiry notice first; checking its message makes
        // sure the dialog dismissed is that notice and not another alert. Clicking its positive
        // button and idling 300 ms lets posted and delayed main-thread work run before the caller
        // inspects the screen.
        AlertDialog expiry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.app_expire_dialog_message_new_user),
                shadowOf(expiry).getMessage().toString());
        expiry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return home;
    }

    private Fragment current(HomeActivity home) {
        // Idles first so pending fragment transactions are committed before the container is
        // queried.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentMain);
    }

    /**
     * Reads a public field by reflection, so one helper serves list items of different types;
     * getField finds only public fields and throws NoSuchFieldException otherwise.
     */
    private List<String> names(List<?> items, String field) throws Exception {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add((String) item.getClass().getField(field).get(item));
        }
        return names;
    }

    @Test
    public void firstStartSeedsTheDefaultListsOnce() throws Exception {
        // Launching twice checks that seeding happens once: a second seeding would duplicate names
        // and the list comparisons below would not match.
        start(null);
        start(null);
        HeadacheDatabase db = HeadacheDatabase.getInstance(context);
        // The test expects symptoms and triggers in alphabetical order, but other treatments in
        // the order of their resource array.
        assertEquals(sorted(R.array.symptoms_array), names(db.getDefaultSymptoms(), "name"));
        assertEquals(sorted(R.array.triggers_array), names(db.getDefaultTriggers(), "name"));
        assertEquals(java.util.Arrays.asList(context.getResources().getStringArray(R.array.other_treatments_array)),
                names(db.getDefaultOtherTreatments(), "name"));
    }

    /**
     * Copies the resource array into a list and sorts it in natural String order, e.g. {"b", "a"}
     * becomes [a, b].
     */
    private List<String> sorted(int array) {
        List<String> names = new ArrayList<>(java.util.Arrays.asList(context.getResources().getStringArray(array)));
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void homeAfterSetupShowsProfileAndReportsAndBackLeaves() {
        // Every shown dialog is scanned, not just the latest, because the expiry notice also
        // appears on launch and either may be last.
        HomeActivity home = start(new Intent(context, HomeActivity.class).putExtra("initial_setup_complete_alert", true));
        boolean setupAlert = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            setupAlert |= dialog instanceof AlertDialog && context.getString(R.string.alert_app_setup_complete)
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertTrue(setupAlert);
        // The drawer header shows the name and email of the seeded user.
        assertEquals(RegisteredUser.NAME, ((TextView) home.findViewById(R.id.username)).getText().toString());
        assertEquals(RegisteredUser.EMAIL, ((TextView) home.findViewById(R.id.mail_id)).getText().toString());
        assertTrue(current(home) instanceof ReportFragment);

        // With Reports as the opening screen, back finishes the activity instead of switching
        // screens.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerOpensTheScreenOfEachRowAndLightsOnlyItsIcon() {
        HomeActivity home = start(null);
        ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
        Class<?>[] screens = {MyMigraineFragment.class, HeadacheTabsFragment.class, ReportFragment.class,
                SettingsFragment.class, InfoFragment.class};
        int[] on = {R.drawable.headache_on, R.drawable.calendar_on, R.drawable.reports_on, R.drawable.settings_on,
                R.drawable.info_on};
        int[] titles = {R.string.title_migraine, R.string.title_calendar, R.string.report_title,
                R.string.title_settings, R.string.info};
        // Rows are visited out of order and end on Reports (row 2), so Reports is reached from
        // another screen rather than only seen at launch; position and id both equal the row, and
        // the clicked view is null.
        for (int row : new int[] {0, 1, 3, 4, 2}) {
            drawer.performItemClick(null, row, row);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertEquals(screens[row], current(home).getClass());
            assertEquals(context.getString(titles[row]), home.getActionBar().getTitle().toString());
            // After each click only the clicked row shows its "on" drawable; e.g. after row 3 only
            // item 3's icon equals settings_on, and the other four differ from their own "on"
            // drawables.
            for (int i = 0; i < 5; i++) {
                assertEquals(i == row, ((NavItem) drawer.getAdapter().getItem(i)).getIcon() == on[i]);
            }
        }
        // Switching screens through the drawer never finishes the activity.
        assertFalse(home.isFinishing());
    }
}

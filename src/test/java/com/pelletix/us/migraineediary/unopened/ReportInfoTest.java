/*
 * Opens the report-info screen with no arguments and follows its edit-email link to settings. It
 * then returns with the activity's back, sends a back key to the screen's own view, and expects My
 * Migraine rather than the screen before.
 */
package com.pelletix.us.migraineediary.unopened;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.fragments.MyMigraineFragment;
import com.pelletix.us.migraineediary.fragments.ReportInfoFragment;
import com.pelletix.us.migraineediary.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: report info links to settings; back leads to My Migraine. */
@RunWith(RobolectricTestRunner.class)
public class ReportInfoTest extends ScreenTest {

    @Test
    public void editEmailOpensSettingsAndBackOpensMyMigraine() {
        ReportInfoFragment info = open(new ReportInfoFragment(), null);
        assertEquals(context.getString(R.string.report_info_title), title());

        info.getView().findViewById(R.id.reportInfoEditEmail).performClick();
        idle();
        assertTrue(current() instanceof SettingsFragment);

        activity.onBackPressed();
        idle();
        assertTrue(current() instanceof ReportInfoFragment);
        // The key goes to the fragment's view, not to the activity, so the screen's own key
        // handling picks My Migraine.
        current().getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(current() instanceof MyMigraineFragment);
    }
}

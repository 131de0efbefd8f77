/*
 * Robolectric tests that start Home, open Settings from the drawer and check its behaviour: saving
 * the profile from the menu icon, the rows that open sub-screens, the two-step PIN change, the
 * system notification settings and the severe pain switch. Every action goes through a helper that
 * clicks by id and then idles the main looper. The tests then read the current fragment, the
 * latest alert or toast, or a stored preference.
 */
package com.pelletix.us.migraineediary.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.RegisteredUser;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.fragments.*;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, drawer row 3 of Home (J59-J63). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application context, used for expected strings and for reading stored preferences.
     */
    private Context context;
    private HomeActivity home;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        home = Home.start();
        assertTrue(Home.openDrawerRow(home, 3) instanceof SettingsFragment);
    }

    private void clickRow(int row) {
        // Several rows share the header id, so the clickable header is looked up inside the row's
        // own view.
        home.findViewById(row).findViewById(R.id.registrationItemHeaderBg).performClick();
        Home.idle(0);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        Home.idle(0);
    }

    private void enterPin(String pin) {
        // Writes one digit per field; a shorter PIN leaves the remaining fields empty, e.g. "246"
        // fills three fields and clears the fourth.
        int[] fields = {R.id.edt_pin1, R.id.edt_pin2, R.id.edt_pin3, R.id.edt_pin4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) home.findViewById(fields[i])).setText(i < pin.length() ? pin.substring(i, i + 1) : "");
        }
    }

    private String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test // J59
    public void profileIsSavedEncryptedAndMyMigraineOpens() {
        EditText name = (EditText) home.findViewById(R.id.settingsEditName);
        EditText email = (EditText) home.findViewById(R.id.settingsEditEmail);
        // The fields must start with the values that Home.start seeded through RegisteredUser.
        assertEquals(RegisteredUser.NAME, name.getText().toString());
        assertEquals(RegisteredUser.EMAIL, email.getText().toString());

        name.setText("Bob Brown");
        email.setText("bob@example.org");
        shadowOf(home).clickMenuItem(R.id.menu_icon);

        assertTrue(Home.current(home) instanceof MyMigraineFragment);
        // Preferences.getPreference must return the new values, while the raw default shared
        // preference under the email key must differ from the address typed, so the stored form
        // isn't plain text.
        assertEquals("Bob Brown", Preferences.getPreference(context, "user_name", ""));
        assertEquals("bob@example.org", Preferences.getPreference(context, "email", ""));
        assertNotEquals("bob@example.org",
                PreferenceManager.getDefaultSharedPreferences(context).getString("email", ""));
    }

    @Test // J59 check: blank and malformed e-mail
    public void blankOrInvalidEmailIsRefused() {
        EditText email = (EditText) home.findViewById(R.id.settingsEditEmail);
        // Spaces only and an address with nothing after @ must both give the same message;
        // dismissing the alert lets the next pass read a fresh one.
        for (String bad : new String[] {"  ", "bob@"}) {
            email.setText(bad);
            shadowOf(home).clickMenuItem(R.id.menu_icon);
            assertEquals(context.getString(R.string.email_empty_check), latestMessage());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        assertTrue(Home.current(home) instanceof SettingsFragment);
        // Refused saves must leave Settings showing and the seeded email stored.
        assertEquals(RegisteredUser.EMAIL, Preferences.getPreference(context, "email", ""));
    }

    @Test // J60
    public void eachRowOpensItsScreenMarkedFromSettingsAndBackLeavesSettings() {
        int[] rows = {R.id.settingsMySymptoms, R.id.settingsMyTriggers, R.id.settingsMyMedicine,
                R.id.painColorSettings, R.id.settingsPin, R.id.backupsettings};
        Class<?>[] screens = {SymptomsFragment.class, TriggerListFragment.class, AddMedicationFragment.class,
                PainColorSettingsFragment.class, PinSettingsFragment.class, BackupSettingsFragment.class};
        for (int i = 0; i < rows.length; i++) {
            clickRow(rows[i]);
            Fragment screen = Home.current(home);
            assertEquals(screens[i], screen.getClass());
            // Each screen must receive from_settings_screen set to true in its arguments.
            assertTrue(screen.getArguments().getBoolean("from_settings_screen"));
            home.onBackPressed();
            assertTrue(Home.current(home) instanceof SettingsFragment);
        }
        Home.pressBack(home);
        assertTrue(Home.current(home) instanceof MyMigraineFragment);
    }

    @Test // J61
    public void pinIsChangedInsideHomeAndSettingsReturns() {
        clickRow(R.id.settingsPin);
        enterPin("2468");
        // A continue with four digits must lead to the confirmation screen.
        click(R.id.btn_continue);
        assertTrue(Home.current(home) instanceof PinConfirmFragment);
        enterPin("2468");
        click(R.id.btn_continue);

        // A matching confirmation must return to Settings, and AppUtils.getPin must read back the
        // new PIN.
        assertTrue(Home.current(home) instanceof SettingsFragment);
        assertEquals("2468", AppUtils.getPin(context));
    }

    @Test // J61 checks: short PIN, then a confirmation that differs
    public void shortOrMismatchedPinIsRefusedInsideHome() {
        clickRow(R.id.settingsPin);
        enterPin("246");
        click(R.id.btn_continue);
        // Three digits must give a toast and leave the PIN screen in place.
        assertEquals(context.getString(R.string.enter_all_four_digit_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(Home.current(home) instanceof PinSettingsFragment);

        enterPin("2468");
        click(R.id.btn_continue);
        enterPin("2469");
        click(R.id.btn_continue);

        // A confirmation that differs must send the user back to PinSettingsFragment with the
        // wrong-entry text shown; getPin stays empty because Home.start seeded no PIN.
        assertEquals(context.getString(R.string.pin_settings_wrong_entry), ShadowToast.getTextOfLatestToast());
        assertTrue(Home.current(home) instanceof PinSettingsFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_pin_settings_wrong_entry).getVisibility());
        assertEquals("", AppUtils.getPin(context));
    }

    @Test // J62
    public void notificationRowOpensTheAppsSystemSettings() {
        clickRow(R.id.notification_settings);

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data is a package: URI for this app, so the system settings open this app's details
        // page.
        assertEquals("package:" + context.getPackageName(), intent.getDataString());
    }

    @Test // J63
    public void severePainSwitchIsStoredAndShownAgain() {
        clickRow(R.id.painColorSettings);
        Switch severe = (Switch) home.findViewById(R.id.sw_pain_color);
        assertFalse(severe.isChecked());
        severe.performClick();
        // The default passed to getPreference is the opposite of the expected value, so the check
        // fails if nothing was stored.
        assertEquals(true, Preferences.getPreference(context, "sevre_pain_flag", false));

        home.onBackPressed();
        // Reopening the screen must rebuild the switch from the stored flag.
        clickRow(R.id.painColorSettings);
        severe = (Switch) home.findViewById(R.id.sw_pain_color);
        assertTrue(severe.isChecked());
        severe.performClick();
        assertEquals(false, Preferences.getPreference(context, "sevre_pain_flag", true));
    }
}

/*
 * Walks the registration screens under Robolectric: terms and privacy, personal information, PIN
 * set-up, backup settings and Home. Each test builds one activity, acts on it through clicks, menu
 * items and dialog buttons, then checks the intent it started, the preferences it wrote or the
 * dialogs it showed. The private helpers click or press and then drain the main looper, so posted
 * work, new dialogs and started activities are in place before the next assertion. setUp clears
 * the static AppFlags.active flag before every test.
 */
package com.pelletix.us.migraineediary.registration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.*;
import com.pelletix.us.migraineediary.reminder.AppFlags;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Registration, behind About's expiry notice: each screen starts with the intent the one before sends. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * The application context, used for string resources and the default shared preferences.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppFlags.active is static, so it is reset here and a value set by another test does not
        // carry into this one.
        AppFlags.active = false;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so dialogs shown and activities started by
        // posted work become visible to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the most recently shown AlertDialog and fails unless its message equals the given
     * string resource; the dialog is returned so the caller can press or dismiss it.
     */
    private AlertDialog latestAlert(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * Clicks the positive button and then idles, so whatever the button's handler posts has run on
     * return.
     */
    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The WebView sits inside layout_content; the URL last loaded into it tells which page is on
     * screen.
     */
    private static String shownPage(Activity activity) {
        WebView web = (WebView) activity.findViewById(R.id.layout_content).findViewById(R.id.webview);
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Pops the next started activity from the shadow's queue and asserts its target class, so each
     * call consumes one intent; if nothing was started the intent is null and the test fails
     * there.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test // J08
    public void termsAndPrivacyTabsShowTheirPages() {
        TermsPrivacyActivity terms = Robolectric.buildActivity(TermsPrivacyActivity.class).setup().get();
        ActionBar bar = terms.getActionBar();
        // Tab index 1 carries the privacy title, so index 0 is the terms tab loaded on start.
        assertEquals(app.getString(R.string.privacy), bar.getTabAt(1).getText());
        assertEquals("file:///android_asset/TCP_html/terms_content.html", shownPage(terms));

        bar.getTabAt(1).select();
        idle();
        assertEquals("file:///android_asset/TCP_html/privacy_content.html", shownPage(terms));
    }

    @Test // J09
    public void disagreeIsRefusedAndAgreeOpensPersonalInformation() {
        TermsPrivacyActivity terms = Robolectric.buildActivity(TermsPrivacyActivity.class).setup().get();
        click(terms, R.id.btn_disagree);
        press(latestAlert(R.string.alert_agreement_terms));
        // Pressing the button of the disagree alert must leave the user on this screen, with
        // nothing started.
        assertNull(shadowOf(terms).getNextStartedActivity());

        click(terms, R.id.btn_agree);
        AlertDialog agree = latestAlert(R.string.agree_terms);
        // The agree alert's positive button reads Continue, and pressing it moves on to personal
        // information.
        assertEquals(app.getString(R.string.btn_continue), agree.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(agree);
        next(terms, PersonalInformationActivity.class);
    }

    /**
     * The screen shows a warning alert on start; idling lets it appear and pressing it clears it
     * before a test types into the fields.
     */
    private PersonalInformationActivity personalInformation() {
        PersonalInformationActivity screen = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        idle();
        press(latestAlert(R.string.alert_personal_information_warning));
        return screen;
    }

    @Test // J10
    public void nameAndEmailAreStoredEncryptedAndPinSetUpOpens() {
        PersonalInformationActivity screen = personalInformation();
        ((EditText) screen.findViewById(R.id.edt_name)).setText("Ann Smith");
        ((EditText) screen.findViewById(R.id.edt_email)).setText("ann@example.com");
        // The Next menu item validates and saves both fields, then opens the PIN screen.
        shadowOf(screen).clickMenuItem(R.id.menu_next);

        assertEquals("Ann Smith", Preferences.getPreference(app, "user_name", ""));
        assertEquals("ann@example.com", Preferences.getPreference(app, "email", ""));
        // Preferences reads back the plain address while the raw default preferences hold
        // something else, showing the e-mail is kept encrypted.
        assertNotEquals("ann@example.com", PreferenceManager.getDefaultSharedPreferences(app).getString("email", ""));
        // pin_screen 1 asks the PIN screen for set-up mode; a missing extra would read 0 and fail.
        assertEquals(1, next(screen, PinActivity.class).getIntExtra("pin_screen", 0));
    }

    @Test // J10 check: empty and malformed e-mail
    public void emptyOrInvalidEmailIsRefused() {
        PersonalInformationActivity screen = personalInformation();
        // One empty address and one with no domain; each must raise the same alert, dismissed
        // before the next try.
        for (String bad : new String[] {"", "ann@"}) {
            ((EditText) screen.findViewById(R.id.edt_email)).setText(bad);
            shadowOf(screen).clickMenuItem(R.id.menu_next);
            latestAlert(R.string.email_empty_check).dismiss();
        }
        assertNull(shadowOf(screen).getNextStartedActivity());
        // After both refusals not even an empty email key may have been written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("email"));
    }

    /**
     * Puts one digit of the PIN into each of the four fields and taps continue; the PIN must be at
     * least four characters or substring throws.
     */
    private static void enterPin(Activity activity, String pin) {
        int[] fields = {R.id.edt_pin1, R.id.edt_pin2, R.id.edt_pin3, R.id.edt_pin4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(pin.substring(i, i + 1));
        }
        click(activity, R.id.btn_continue);
    }

    @Test // J21
    public void confirmedPinLeadsToBackupWhoseNextOpensHomeWithSetUpComplete() {
        Intent pinSetUp = new Intent(app, PinActivity.class).putExtra("pin_screen", 1);
        ActivityController<PinActivity> pinScreen = Robolectric.buildActivity(PinActivity.class, pinSetUp).setup();
        PinActivity pin = pinScreen.get();
        // The PIN screen leaves a dialog in the static AppUtils.dialog on start; it is pressed
        // away before any digits are entered.
        press(AppUtils.dialog);
        enterPin(pin, "1357");
        // The second entry of the same four digits confirms the first, after which the PIN is
        // stored and backup settings opens.
        enterPin(pin, "1357");
        assertEquals("1357", AppUtils.getPin(app));
        Intent backupIntent = next(pin, BackUpSettingsActivity.class);
        // The PIN activity is paused and stopped, as it would be when the backup screen covers it
        // on a device.
        pinScreen.pause().stop();

        BackUpSettingsActivity backup = Robolectric.buildActivity(BackUpSettingsActivity.class, backupIntent).setup().get();
        shadowOf(backup).clickMenuItem(R.id.menu_next);
        // Backup's Next clears is_first_run; the default of true makes a missing key fail as well.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_first_run", true));
        Intent homeIntent = next(backup, HomeActivity.class);
        // The flags must be exactly these two, so Home starts a fresh task with the registration
        // screens gone from the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, homeIntent.getFlags());

        Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        String setUpComplete = app.getString(R.string.alert_app_setup_complete);
        // anyMatch is used because Home may show other dialogs; only one with the set-up complete
        // message is needed.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof AlertDialog
                && setUpComplete.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))));
    }

    @Test // J21: turning the device recreates the backup screen
    public void recreatedBackupScreenShowsOneSettingsFragment() {
        ActivityController<BackUpSettingsActivity> backup = Robolectric.buildActivity(BackUpSettingsActivity.class).setup();
        // Recreating rebuilds the activity as a rotation does; more than one fragment afterwards
        // would mean the settings fragment was added again on top of the restored one.
        backup.recreate();
        idle();
        assertEquals(1, backup.get().getSupportFragmentManager().getFragments().size());
    }
}

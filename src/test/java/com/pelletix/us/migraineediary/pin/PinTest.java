/*
 * Drives PinActivity under Robolectric through choosing and confirming a PIN, unlocking with a
 * stored PIN, and the forgot-PIN mail flow. open builds the activity, dismisses the expiry notice
 * and returns the fragment in the PIN container. type fills the four one-digit fields, and press
 * clicks a button and returns whichever fragment is current afterwards. The PIN is kept under the
 * "pin" key of the default shared preferences and is read back through Crypto.decrypt. The mail
 * tests start an in-process HttpServer through PinMailServer, read its messages from a temporary
 * folder, and forgotPin stops the server in every case.
 */
package com.pelletix.us.migraineediary.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.RegisteredUser;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.activities.BackUpSettingsActivity;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.activities.PinActivity;
import com.pelletix.us.migraineediary.fragments.PinConfirmFragment;
import com.pelletix.us.migraineediary.fragments.PinEntryFragment;
import com.pelletix.us.migraineediary.fragments.PinSettingsFragment;
import com.pelletix.us.migraineediary.reminder.AppFlags;
import com.pelletix.us.migraineediary.reminder.Crypto;

import com.sun.net.httpserver.HttpServer;

import mailservice.PinMailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Choosing (J11), confirming (J12) and entering (J13) the PIN, and mailing a forgotten one (J14). */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    /**
     * Each test gets a fresh folder, which is deleted after it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context context;
    /**
     * Set by open; current and forgotPin read it, so open must run first.
     */
    private PinActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Static flag, cleared before each test.
        AppFlags.active = false;
    }

    @After
    public void tearDown() {
        HeadacheDatabase.closeInstance(context);
    }

    /** Opens the PIN screen as its callers do and dismisses the expiry notice it shows on resume. */
    private Fragment open(Intent intent) {
        activity = Robolectric.buildActivity(PinActivity.class, intent).setup().get();
        AlertDialog expiry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.app_expire_dialog_message_new_user),
                shadowOf(expiry).getMessage().toString());
        expiry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return current();
    }

    private Fragment current() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_pin);
    }

    /**
     * Digits past the fourth are ignored and missing ones leave fields empty; e.g. "47" sets 4, 7,
     * "", "".
     */
    private void type(Fragment screen, String digits) {
        int[] ids = {R.id.edt_pin1, R.id.edt_pin2, R.id.edt_pin3, R.id.edt_pin4};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.getView().findViewById(ids[i])).setText(i < digits.length() ? digits.substring(i, i + 1) : "");
        }
    }

    private Fragment press(Fragment screen, int button) {
        screen.getView().findViewById(button).performClick();
        return current();
    }

    private String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void chosenAndConfirmedPinIsStoredAndBackupSettingsFollow() {
        // The extra pin_screen set to 1 opens the choose-PIN screen; without it, the entry screen
        // is opened.
        Fragment settings = open(new Intent(context, PinActivity.class).putExtra("pin_screen", 1));
        assertTrue(settings instanceof PinSettingsFragment);
        type(settings, "4711");
        Fragment confirm = press(settings, R.id.btn_continue);
        assertTrue(confirm instanceof PinConfirmFragment);

        type(confirm, "4711");
        press(confirm, R.id.btn_continue);
        // The confirmed PIN is stored encrypted and decrypts back to "4711", and the backup
        // settings screen is started next.
        assertEquals("4711", Crypto.decrypt(PreferenceManager.getDefaultSharedPreferences(context).getString("pin", "")));
        assertEquals(BackUpSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incompleteOrMismatchedPinIsRefused() {
        Fragment settings = open(new Intent(context, PinActivity.class).putExtra("pin_screen", 1));
        // Two digits are refused with a toast, and the screen does not move on.
        type(settings, "47");
        assertTrue(press(settings, R.id.btn_continue) instanceof PinSettingsFragment);
        assertEquals(context.getString(R.string.enter_all_four_digit_pin), ShadowToast.getTextOfLatestToast());

        type(settings, "4711");
        Fragment confirm = press(settings, R.id.btn_continue);
        type(confirm, "4712");
        // A confirmation that differs returns to the choose screen with the wrong-entry label
        // shown, and nothing is stored under "pin".
        Fragment again = press(confirm, R.id.btn_continue);
        assertEquals(context.getString(R.string.pin_settings_wrong_entry), ShadowToast.getTextOfLatestToast());
        assertTrue(again instanceof PinSettingsFragment);
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.txt_pin_settings_wrong_entry).getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("pin"));
    }

    @Test
    public void storedPinUnlocksHomeAndAWrongOneIsRefused() {
        RegisteredUser.seed(context, "1234");
        Fragment entry = open(new Intent(context, PinActivity.class));
        assertTrue(entry instanceof PinEntryFragment);

        // The right digits in the wrong order are refused: an alert appears, the first field is
        // cleared and no activity is started.
        type(entry, "1243");
        press(entry, R.id.btn_confirm);
        assertEquals(context.getString(R.string.alert_enter_valid_pin), latestMessage());
        assertEquals("", ((EditText) entry.getView().findViewById(R.id.edt_pin1)).getText().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The matching PIN starts Home and finishes the PIN screen.
        type(entry, "1234");
        press(entry, R.id.btn_confirm);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Taps "Forgot PIN?" and waits for the mail task's result dialog; returns its message. */
    private String forgotPin(HttpServer mail) throws Exception {
        // Every test that uses this helper binds the same port, so the server is stopped in
        // finally even when an assertion throws.
        try {
            Fragment entry = open(new Intent(context, PinActivity.class));
            press(entry, R.id.passcodeForgotButton);
            // Remembers the progress dialog, then polls up to 200 times at 50 ms, about 10 s,
            // until a different alert is the latest. It idles the main looper each time so the
            // task's result can be posted.
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == progress; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(progress.isShowing());
            return latestMessage();
        } finally {
            mail.stop(0);
        }
    }

    private String outbox(File dir) throws Exception {
        File[] messages = dir.listFiles();
        // Exactly one message must have been written; it is read as UTF-8.
        assertEquals(1, messages.length);
        return new String(Files.readAllBytes(messages[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void forgottenPinIsMailedToTheStoredAddress() throws Exception {
        RegisteredUser.seed(context, "1234");
        File dir = temp.newFolder();
        assertEquals(context.getString(R.string.PassCodeCheck_seniMail), forgotPin(PinMailServer.start(8089, dir)));
        String mail = outbox(dir);
        // The message header must start with the stored address and the subject line, in that
        // order.
        assertTrue(mail, mail.startsWith("To: " + RegisteredUser.EMAIL + "\nSubject: Your PIN\n"));
        assertTrue(mail, mail.contains("Your PIN is: 1234"));
    }

    @Test
    public void missingPinIsReplacedByANewOneThatIsMailed() throws Exception {
        // With no PIN stored, the tap creates four digits with a nonzero first digit, stores them
        // encrypted and mails them; e.g. "0123" would not match.
        RegisteredUser.seed(context, null);
        File dir = temp.newFolder();
        forgotPin(PinMailServer.start(8089, dir));
        String pin = Crypto.decrypt(PreferenceManager.getDefaultSharedPreferences(context).getString("pin", ""));
        assertTrue(pin, pin.matches("[1-9][0-9]{3}"));
        assertTrue(outbox(dir).contains("Your PIN is: " + pin));
    }

    @Test
    public void mailServiceRefusesWrongCredentials() throws Exception {
        RegisteredUser.seed(context, "1234");
        File dir = temp.newFolder();
        // The server is started with a user and password that differ from the app's, so the app
        // shows its mail error and no message is written.
        assertEquals(context.getString(R.string.PassCodeCheck_seniMail_error),
                forgotPin(PinMailServer.start(8089, dir, "migraine", "other-password")));
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void forgotPinOfflineShowsNetworkUnavailable() {
        RegisteredUser.seed(context, "1234");
        // With no active network the tap shows the network-unavailable alert; no server is started
        // in this test.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Fragment entry = open(new Intent(context, PinActivity.class));
        press(entry, R.id.passcodeForgotButton);
        assertEquals(context.getString(R.string.network_unavailable), latestMessage());
    }
}

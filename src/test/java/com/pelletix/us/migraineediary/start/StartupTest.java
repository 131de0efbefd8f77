/*
 * Launches the splash screen under Robolectric and checks where it sends each kind of user after
 * its timed delay. It also checks that About shows a new user a notice that cannot be cancelled,
 * and that a plaintext stored profile is rewritten encrypted on the first launch only. setUp
 * clears AppFlags.active so each test starts like a new process, and tearDown closes the shared
 * HeadacheDatabase instance. The launch helper is the common path: it starts SplashActivity from
 * the package's launch intent, advances the main looper in two steps, and returns the intent the
 * splash started.
 */
package com.pelletix.us.migraineediary.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.RegisteredUser;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.activities.AboutMigraineeDiaryActivity;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.activities.PinActivity;
import com.pelletix.us.migraineediary.activities.SplashActivity;
import com.pelletix.us.migraineediary.reminder.AppFlags;
import com.pelletix.us.migraineediary.reminder.Crypto;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Splash routing (J05), the one-time encryption of the stored profile (J06) and About's expiry notice (J07). */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Robolectric's application context, used for resources, default preferences, the launch
     * intent and the database instance.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The new-user test relies on this flag being false until the notice's button sets it.
        AppFlags.active = false;
    }

    @After
    public void tearDown() {
        // Releases the shared database instance so the next test's getInstance opens it afresh
        // rather than reusing this one.
        HeadacheDatabase.closeInstance(context);
    }

    /** Starts the launcher activity as Android does and returns the screen it opens after its delay. */
    private Intent launch() {
        // The package manager's launch intent carries the same action and category the home screen
        // sends, not a bare component intent.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // At 2000 ms nothing may have started yet, and the further 500 ms below must start the
        // next screen, so the splash's delay lies between 2000 and 2500 ms.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newUserStopsAtAboutWithTheExpiryNotice() {
        // With no seeded profile the splash routes to About, not to Home or the PIN screen.
        Intent next = launch();
        assertEquals(AboutMigraineeDiaryActivity.class.getName(), next.getComponent().getClassName());

        Activity about = Robolectric.buildActivity(AboutMigraineeDiaryActivity.class, next).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.app_expire_dialog_message_new_user),
                shadowOf(notice).getMessage().toString());
        // Because the notice is not cancelable, Back cannot dismiss it; only the positive button
        // can.
        assertFalse(shadowOf(notice).isCancelable());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the flag and the dialog are checked.
        ShadowLooper.idleMainLooper();
        // The button sets AppFlags.active and closes the notice, and About then starts no further
        // activity.
        assertTrue(AppFlags.active);
        assertFalse(notice.isShowing());
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void splashFinishesOnceItOpensTheNextScreen() {
        // Built without the launcher intent; only finishing is checked, after the full 2500 ms in
        // which the next screen opens.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // Back on the next screen leaves the app instead of returning to a splash that ignores back.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aboutOpensUnderAThemeWithoutActionBar() {
        ActivityController<AboutMigraineeDiaryActivity> about = Robolectric.buildActivity(AboutMigraineeDiaryActivity.class);
        // The theme is set before setup so that onCreate inflates under a theme with no action
        // bar; About must then neither require one nor finish itself.
        about.get().setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        about.setup();
        assertNull(about.get().getActionBar());
        assertFalse(about.get().isFinishing());
    }

    @Test
    public void registeredUserWithoutPinGoesHome() {
        // A seeded profile with a null PIN counts as registered without a PIN.
        RegisteredUser.seed(context, null);
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void registeredUserWithPinGoesToThePinEntry() {
        RegisteredUser.seed(context, "1234");
        Intent next = launch();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        // The extra is read with a default of 0, so this holds whether the splash puts 0 or puts
        // nothing.
        assertEquals(0, next.getIntExtra("pin_screen", 0));
    }

    @Test
    public void plainProfileIsEncryptedOnceAtLaunch() {
        // The key comes from the app's resources, so the encryption at launch and the decryption
        // in Preferences use the same key.
        Crypto.key = context.getString(R.string.migraine_ediary_des);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Writes a plaintext profile with is_first_run false and an empty PIN. commit writes
        // synchronously, so launch reads these values.
        prefs.edit().putBoolean("is_first_run", false).putString("pin", "")
                .putString("user_name", RegisteredUser.NAME).putString("email", RegisteredUser.EMAIL).commit();

        launch();
        String stored = prefs.getString("email", "");
        // The raw stored email no longer matches the plain one and email_encoded is set, yet
        // Preferences.getPreference returns the plain email and name, so reads decrypt.
        assertNotEquals(RegisteredUser.EMAIL, stored);
        assertTrue(prefs.getBoolean("email_encoded", false));
        assertEquals(RegisteredUser.EMAIL, Preferences.getPreference(context, "email", ""));
        assertEquals(RegisteredUser.NAME, Preferences.getPreference(context, "user_name", ""));

        // A second launch leaves the stored ciphertext unchanged, so the encoded flag prevents a
        // second encryption.
        launch();
        assertEquals(stored, prefs.getString("email", ""));
    }
}

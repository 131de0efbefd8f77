/*
 * Checks the encrypted preference store and the Crypto helper under Robolectric. setUp loads
 * Crypto.key from a string resource before each test; the first test writes an e-mail through
 * Preferences and compares the raw stored value with what Preferences reads back, the second only
 * checks that decrypting a resource yields non-blank text differing from its input.
 */
package com.pelletix.us.migraineediary.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pelletix.us.migraineediary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Both tests need the static key in place before any Preferences or Crypto call.
        Crypto.key = context.getString(R.string.migraine_ediary_des);
    }

    @Test
    public void emailIsStoredEncryptedAndReadBackPlain() {
        Preferences.putPreference(context, "email", "ann@example.com");

        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("email", "");
        assertNotEquals("ann@example.com", stored);
        assertEquals("ann@example.com", Preferences.getPreference(context, "email", ""));
    }

    @Test
    public void databasePasswordResourceDecryptsToAnotherText() {
        String hidden = context.getString(R.string.migraine_ediary_database_enc);
        String password = Crypto.decrypt(hidden);

        assertFalse(password.trim().isEmpty());
        // Only shape is checked: the decrypted text is non-blank and differs from the resource
        // text.
        assertNotEquals(hidden, password);
    }
}

/*
 * Writes the default SharedPreferences as registration leaves them: first run done, and name,
 * email and PIN encrypted through Crypto. Crypto.key is set first from a string resource, so every
 * encrypt call uses it. A null pin stores an empty string. commit writes synchronously, so an
 * activity built right after sees the values.
 */
package com.pelletix.us.migraineediary;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pelletix.us.migraineediary.reminder.Crypto;

/** Leaves the preferences as the registration screens leave them for a user who registered earlier. */
public final class RegisteredUser {
    public static final String NAME = "Ann Smith";
    public static final String EMAIL = "ann@example.com";

    private RegisteredUser() {
    }

    public static void seed(Context context, String pin) {
        Crypto.key = context.getString(R.string.migraine_ediary_des);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_first_run", false)
                .putBoolean("email_encoded", true)
                .putString("user_name", Crypto.encrypt(NAME))
                .putString("email", Crypto.encrypt(EMAIL))
                .putString("pin", pin == null ? "" : Crypto.encrypt(pin))
                .commit();
    }
}

/*
 * Records in a private SharedPreferences file whether the database has been created. markDbCreated
 * sets the flag with apply(), which writes asynchronously, and isDbCreated returns false until it
 * has been set.
 */
package com.pelletix.us.migraineediary;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesStore {

    private final SharedPreferences preferences;

    public PreferencesStore(Context context) {
        preferences = context.getSharedPreferences("migraine_tracker_preferences", Context.MODE_PRIVATE);
    }

    public void markDbCreated() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_db_created", true);
        editor.apply();
    }

    public boolean isDbCreated()
    {
        return preferences.getBoolean("is_db_created", false);
    }
}

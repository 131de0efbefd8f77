/*
 * Shows a full-screen splash for 2.5 seconds, then routes to the next screen based on the stored
 * preferences. A first run opens the about screen. If the stored PIN is empty after Crypto.decrypt
 * it opens home, and otherwise PinActivity for PIN entry. After starting that screen it passes the
 * stored name and email through Crypto.encrypt once and marks them with the "email_encoded" flag.
 */
package com.pelletix.us.migraineediary.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.reminder.Crypto;

public class SplashActivity extends Activity {
    @Override
    public void onBackPressed() {
        // Disable back press in splash screen.
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        // The Handler is tied to the looper of the thread running onCreate, the main thread. The
        // Thread object is used only as a Runnable, so its run executes on that thread.
        Handler handler = new Handler();
        // run a thread after 2.5 seconds to start the next screen
        handler.postDelayed(new Thread() {
            @Override
            public void run() {
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());

                Intent intent;
                // "is_first_run" defaults to true and is not written here, so a fresh install goes
                // to the about screen.
                if (pref.getBoolean("is_first_run", true)) {
                    intent = new Intent(SplashActivity.this,
                            AboutMigraineeDiaryActivity.class);
                } else if (Crypto.decrypt(
                        pref.getString("pin", "")).isEmpty()) {
                    intent = new Intent(SplashActivity.this, HomeActivity.class);
                } else{
                    // PinActivity gets no "pin_screen" extra here, so it opens PIN entry.
                    intent = new Intent(SplashActivity.this, PinActivity.class);
                }
                startActivity(intent);
                // finish does not stop this method, so the code below still runs after the next
                // screen is requested.
                finish();
                /**
                 * if email has not been encrypted, encrypt it and set flag to
                 * true to indicate so
                 */
                if (!pref.contains("email_encoded")
                        || !pref.getBoolean("email_encoded", false)) {
                    SharedPreferences.Editor editor = pref.edit();
                    String email = pref.getString("email", "");

                    String encodedEmail = Crypto.encrypt(email);
                    String encodedUserName = Crypto.encrypt(pref.getString(
                            "user_name", ""));
                    editor.putString(
                            "user_name", encodedUserName);
                    editor.putString("email", encodedEmail);
                    editor.putBoolean("email_encoded", true);
                    editor.apply();
                }
            }
        }, 2500);
    }
}

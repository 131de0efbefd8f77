/*
 * Shows the about screen and, on every resume, a modal message that can be closed only by its
 * Dismiss button. Pressing Dismiss sets the shared AppFlags.active flag, which HomeActivity checks
 * on resume. The dialog is rebuilt in onResume and closed in onPause.
 */
package com.pelletix.us.migraineediary.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.reminder.AppFlags;

public class AboutMigraineeDiaryActivity extends Activity {
    /**
     * Assigned anew by each onResume and closed again in onPause.
     */
    private AlertDialog expireDialog;
    private boolean fromInfoAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        if (getActionBar() != null) {
            getActionBar().setDisplayShowHomeEnabled(false);
        }

        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null) {

            // Bundle.getBoolean gives false when the key is absent.
            fromInfoAbout = getIntent().getExtras().getBoolean("FromInfoAbout");

        }
        if (getActionBar() != null) {
            getActionBar().setDisplayShowHomeEnabled(false);
        }
        setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Android always runs onResume before onPause, so expireDialog has been assigned by the
        // time this runs.
        if (expireDialog.isShowing()) {
            expireDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.app_expire_dialog_message_new_user);
        // Back presses and outside taps cannot close it, so AppFlags.active is set only through
        // this button.
        builder.setCancelable(false).setPositiveButton("Dismiss",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        AppFlags.active = true;
                    }
                }
        );
        expireDialog = builder.show();

    }

}

/*
 * Collects the user's name and email and then moves on to PIN setup. onCreate binds the two fields
 * and shows a warning dialog with a single OK button. The "next" menu item checks the email,
 * stores both values through Preferences and opens PinActivity with pin_screen 1, which
 * PinActivity maps to its settings fragment.
 */
package com.pelletix.us.migraineediary.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DialogHelper;
import com.pelletix.us.migraineediary.reminder.Preferences;

public class PersonalInformationActivity extends Activity
{
    private EditText emailField, nameField;

    private void showWarningDialog()
    {
        // The OK handler only dismisses the dialog, so the screen stays as it is.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogHelper dh = new DialogHelper(this);
        dh.setYesLabel(getResources().getString(R.string.ok));
        dh.showDialogDeferred(onClickListener, getResources()
                .getString(R.string.alert_personal_information_warning));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        if (getActionBar() != null)
        {
            getActionBar().setDisplayShowHomeEnabled(false);
        }

        emailField = (EditText) findViewById(R.id.edt_email);
        nameField = (EditText) findViewById(R.id.edt_name);
        showWarningDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_personal_information, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.menu_next)
        {
            String errorMsg;
            String email = emailField.getText().toString();
            // An empty email never reaches validation. Any other text goes through
            // AppUtils.isValidEmail, and the two values are saved only when it passes; the name is
            // saved even if it is empty.
            if (email.isEmpty())
            {
                errorMsg = getString(R.string.email_empty_check);
            }
            else if (AppUtils.isValidEmail(email))
            {
                Preferences.putPreference(this, "user_name",
                        nameField.getText().toString());
                Preferences.putPreference(this, "email", email);

                Intent intent = new Intent(this, PinActivity.class);
                intent.putExtra("pin_screen", 1);
                startActivity(intent);
                // Returning here skips the error dialog below, which both failing branches reach
                // with their message.
                return true;
            }
            else
            {
                errorMsg = getResources().getString(R.string.email_empty_check);
            }

            DialogHelper.showMessage(this, "", errorMsg);
        }
        // Every menu item is reported as handled, whether or not it matched.
        return true;
    }
}

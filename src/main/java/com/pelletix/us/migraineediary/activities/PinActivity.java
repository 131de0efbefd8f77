/*
 * Hosts one of three PIN fragments, chosen by the "pin_screen" intent extra: 0 for entry, 1 for
 * settings, 2 for confirm. It also shows an expired dialog when it comes back after being stopped,
 * using the shared AppFlags.active flag that onStop clears and onResume sets.
 */
package com.pelletix.us.migraineediary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.fragments.PinConfirmFragment;
import com.pelletix.us.migraineediary.fragments.PinEntryFragment;
import com.pelletix.us.migraineediary.fragments.PinSettingsFragment;
import com.pelletix.us.migraineediary.reminder.AppFlags;
import com.pelletix.us.migraineediary.reminder.AppUtils;

public class PinActivity extends FragmentActivity {
	private int pinScreen;
	private boolean fromSettingsScreen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);

		if(getActionBar() != null) {
			getActionBar().setDisplayShowHomeEnabled(false);
		}

		Intent intent = getIntent();
		if(intent != null) {
			// A missing extra gives 0, so a plain launch opens PIN entry.
			pinScreen = intent.getIntExtra("pin_screen", 0);
			fromSettingsScreen=intent.getBooleanExtra("from_settings_screen",false);
		}

		Fragment fragment = null;
		if(pinScreen == 0) { // Enter pin
			fragment = new PinEntryFragment();
		}
		else if (pinScreen == 1) { // settings
			fragment = new PinSettingsFragment();
			// Only the settings fragment gets arguments, and only when it is launched from the
			// settings screen.
			if(fromSettingsScreen) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("from_settings_screen",true);
				fragment.setArguments(bundle);
			}
		}
		else if(pinScreen == 2) { // Confirm pin
			fragment = new PinConfirmFragment();
		}
		else // Invalid
			return;
		
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_pin, fragment).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shared static dialog is dismissed here so it does not stay showing while the
		// activity is paused.
		if(AppUtils.dialog != null && AppUtils.dialog.isShowing())
			AppUtils.dialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Example: the user leaves, so onStop sets the flag false; on return onResume sees false,
		// shows the dialog and sets it true. A pause without a stop leaves the flag true, and
		// nothing is shown.
		if(!AppFlags.active) {
			AppUtils.showExpiredDialog(PinActivity.this);
			AppFlags.active = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppFlags.active = false;
	}
}

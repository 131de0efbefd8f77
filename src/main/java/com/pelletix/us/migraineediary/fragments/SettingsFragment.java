/*
 * Builds the settings screen: rows that open sub-screens, plus name and email fields backed by
 * stored preferences. onCreateView casts the host to HomeActivity, binds the rows and wires their
 * clicks through createRowClickListener. That listener either swaps a fragment into the main
 * container or, for a row given no fragment, starts an activity chosen by the row's label text.
 * The back key is intercepted to close the drawer or go to the home screen, and saveProfile checks
 * the email before storing both fields.
 */
package com.pelletix.us.migraineediary.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.BackUpSettingsActivity;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.activities.PinActivity;
import com.pelletix.us.migraineediary.custom.registration.SublistView;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DialogHelper;
import com.pelletix.us.migraineediary.reminder.Preferences;

public class SettingsFragment extends android.support.v4.app.Fragment {

	private final boolean active = true;

	private HomeActivity homeActivity;
	private View rootView;
	private EditText nameInput, emailInput;

	private SublistView mySymptoms, myTriggers, myMedicine;

	public SettingsFragment() {
		// Required empty public constructor
	}

	/**
	 * Clearing the menu each time it is built leaves the field's long-press context menu with no
	 * items.
	 */
	private void clearContextMenu(EditText editText) {
		editText.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.clear();
			}
		});
	}

	/**
	 * Each listener keeps one fragment instance made in bindViews, so every click on that row
	 * reuses the same object; a null fragment switches the listener to label-based dispatch.
	 */
	private View.OnClickListener createRowClickListener(final android.support.v4.app.Fragment newFragment) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (newFragment != null) {
					Bundle args = new Bundle();
					// The flag marks the sub-screen as opened from settings; the same key is also
					// put as an intent extra when the PIN activity is started below.
					args.putBoolean("from_settings_screen", true);
					homeActivity.setBackPressHandled(true);
					newFragment.setArguments(args);
					// Pairing replace with addToBackStack lets back return to this screen instead
					// of leaving the host.
					homeActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, newFragment).addToBackStack(null).commit();
				} else {
					// Rows without a fragment are told apart by their label text
					String clickedText = ((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString();
					// Backup Settings
					if (clickedText.equalsIgnoreCase(homeActivity.getResources().getString(R.string.backupsettings))) {
						Intent myIntent = new Intent(homeActivity, BackUpSettingsActivity.class);
						startActivity(myIntent);
					}
					// PIN Screen
					if (clickedText.equalsIgnoreCase(homeActivity.getResources().getString(R.string.pin_settings))) {
						Intent pinIntent = new Intent(homeActivity, PinActivity.class);
						pinIntent.putExtra("pin_screen", 1);
						pinIntent.putExtra("from_settings_screen", true);
						startActivity(pinIntent);
					}
					// Notification Settings
					if (clickedText.equalsIgnoreCase(homeActivity.getResources().getString(R.string.notification_settings))) {
						// Opens the system app-details screen for this package, addressed by a
						// package: URI built from the app's own package name, where its
						// notification settings can be changed.
						Intent myIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						myIntent.setData(Uri.parse("package:" + homeActivity.getApplicationContext().getPackageName()));
						startActivity(myIntent);
					}
				}
			}
		};
	}

	private void bindViews(View view) {
		mySymptoms = (SublistView) view.findViewById(R.id.settingsMySymptoms);
		myTriggers = (SublistView) view.findViewById(R.id.settingsMyTriggers);
		myMedicine = (SublistView) view.findViewById(R.id.settingsMyMedicine);
		SublistView painColorSettings = (SublistView) view.findViewById(R.id.painColorSettings);
		SublistView settingsPin = (SublistView) view.findViewById(R.id.settingsPin);
		SublistView backupSettings = (SublistView) view.findViewById(R.id.backupsettings);
		SublistView notificationSettings = (SublistView) view.findViewById(R.id.notification_settings);

		nameInput = (EditText) view.findViewById(R.id.settingsEditName);
		emailInput = (EditText) view.findViewById(R.id.settingsEditEmail);

		mySymptoms.setOnClickListener(createRowClickListener(new SymptomsFragment()));
		myTriggers.setOnClickListener(createRowClickListener(new TriggerListFragment()));
		myMedicine.setOnClickListener(createRowClickListener(new AddMedicationFragment()));
		settingsPin.setOnClickListener(createRowClickListener(new PinSettingsFragment()));
		backupSettings.setOnClickListener(createRowClickListener(new BackupSettingsFragment()));
		painColorSettings.setOnClickListener(createRowClickListener(new PainColorSettingsFragment()));
		// Passing null sends this row to the label comparison, where its text is matched against
		// the notification_settings string.
		notificationSettings.setOnClickListener(createRowClickListener(null));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		homeActivity = (HomeActivity) getActivity();

		// Binding happens only when a host is attached; saveProfile and onResume use the fields
		// and host set here.
		if (homeActivity != null) {
			homeActivity.setTitle(getString(R.string.title_settings));
			bindViews(rootView);
			homeActivity.updateMenuItems(this);
			// The root view must be focusable and focused in touch mode, or it never receives the
			// key events the listener below handles.
			rootView.setFocusableInTouchMode(true);
			rootView.requestFocus();

			myMedicine.setCounterValue("");
			mySymptoms.setCounterValue("");
			myTriggers.setCounterValue("");

			// Stored values are read with an empty-string default, so the fields show blank until
			// a profile has been saved.
			nameInput.setText((String) Preferences.getPreference(homeActivity, "user_name", ""));
			emailInput.setText((String) Preferences.getPreference(homeActivity, "email", ""));

			clearContextMenu(nameInput);
			clearContextMenu(emailInput);

			rootView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean consumeEvent = false;
					// Acting only on key-up runs the back action once per press rather than on
					// both down and up.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {

							if (homeActivity.isDrawerOpen()) {
								homeActivity.closeDrawer();
							} else {
								android.support.v4.app.Fragment homeFragment = new MyMigraineFragment();
								homeActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, homeFragment).addToBackStack(null).commit();
							}

							// Returning true stops the default back handling, so the drawer closes
							// or the home fragment is pushed instead of the previous back-stack
							// entry popping.
							consumeEvent = true;
						}
					}
					return consumeEvent;
				}
			});
		}

		return rootView;
	}

	/**
	 * Expects onCreateView to have bound the fields. A blank email (for example "   ", which trims
	 * to empty) and a malformed one show the same message; only an email that passes
	 * AppUtils.isValidEmail stores both fields, navigates home and hides the keyboard.
	 */
	public void saveProfile() {
		if (emailInput.getText().toString().trim().isEmpty()) {
			DialogHelper.showMessage(homeActivity, "", getString(R.string.email_empty_check));
		} else if (AppUtils.isValidEmail(emailInput.getText().toString().trim())) {
			Preferences.putPreference(homeActivity, "user_name", nameInput.getText().toString());
			Preferences.putPreference(homeActivity, "email", emailInput.getText().toString());
			homeActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, new MyMigraineFragment()).addToBackStack(null).commit();
			AppUtils.hideKeyboard(homeActivity, rootView);
		} else {
			DialogHelper.showMessage(homeActivity, "", getResources().getString(R.string.email_empty_check));
		}
	}

	@Override
	public void onResume() {
		homeActivity.clearPendingAction();

		super.onResume();
	}
}

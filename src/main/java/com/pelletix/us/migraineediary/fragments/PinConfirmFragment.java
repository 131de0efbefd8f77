/*
 * Second step of setting a PIN: the user retypes four single-character boxes, and the joined text
 * is compared with the "initial_pin" argument from PinSettingsFragment. On a match, the PIN is
 * encrypted with Crypto and saved under "pin" in the default SharedPreferences. The user is then
 * sent either back to SettingsFragment, when "from_settings_screen" is true, or on to
 * BackUpSettingsActivity. On a mismatch, the target fragment gets an onActivityResult call
 * carrying "is_re_enter_pin", and this screen is popped off the back stack. onTextChanged moves
 * focus from box to box as digits are typed.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.BackUpSettingsActivity;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.Crypto;
import com.pelletix.us.migraineediary.reminder.PasswordTransformation;

public class PinConfirmFragment extends Fragment implements TextWatcher,
		OnClickListener {

	private Button cancelButton;
	private Button continueButton;
	private EditText pin1;
	private EditText pin2;
	private EditText pin3;
	private EditText pin4;
	private String initialPin;
	/**
	 * Set from the "from_settings_screen" argument; it chooses whether a confirmed PIN leads back
	 * to settings or on to the backup setup.
	 */
	private boolean fromSettings = false;

	private void bindViews(View view) {
		cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		continueButton = (Button) view.findViewById(R.id.btn_continue);
		pin1 = (EditText) view.findViewById(R.id.edt_pin1);
		pin2 = (EditText) view.findViewById(R.id.edt_pin2);
		pin3 = (EditText) view.findViewById(R.id.edt_pin3);
		pin4 = (EditText) view.findViewById(R.id.edt_pin4);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_pin_confirm_settings,
				container, false);
		// With no arguments the flag stays false.
		if (getArguments() != null)
			fromSettings = getArguments().getBoolean("from_settings_screen");
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).updateMenuItems(this);
		}

		bindViews(view);
		cancelButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);

		pin1.requestFocus();
		pin1.setTransformationMethod(new PasswordTransformation());
		pin2.setTransformationMethod(new PasswordTransformation());
		pin3.setTransformationMethod(new PasswordTransformation());
		pin4.setTransformationMethod(new PasswordTransformation());
		// Opens the soft keyboard on arrival and resizes the window for it rather than letting it
		// cover the content.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initialPin = getArguments().getString("initial_pin");

		// pin4 gets no listener: it is the last box, so typing there has nowhere to move focus.
		pin1.addTextChangedListener(this);
		pin2.addTextChangedListener(this);
		pin3.addTextChangedListener(this);

		return view;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			// AppUtils.keyboardVisible is a static flag shared with PinSettingsFragment. A first
			// Cancel while the keyboard is up only hides it, and a later Cancel leaves the screen.
			if (!AppUtils.keyboardVisible) {
				getFragmentManager().popBackStack();
			} else {
				AppUtils.hideKeyboard(getActivity(), v);
			}
			// Reset on both paths, so the next Cancel pops back.
			AppUtils.keyboardVisible = false;
		} else if (v.getId() == R.id.btn_continue) {

			String enteredPin_1 = pin1.getText().toString();
			String enteredPin_2 = pin2.getText().toString();
			String enteredPin_3 = pin3.getText().toString();
			String enteredPin_4 = pin4.getText().toString();

			if (enteredPin_1.isEmpty() || enteredPin_2.isEmpty()
					|| enteredPin_3.isEmpty() || enteredPin_4.isEmpty()) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.enter_four_digit_pin),
						Toast.LENGTH_SHORT).show();
			} else {
				// Boxes are joined in order, e.g. "1","2","3","4" gives "1234", which must equal
				// initialPin exactly.
				String enteredPin = enteredPin_1 + enteredPin_2 + enteredPin_3
						+ enteredPin_4;
				if (initialPin.equals(enteredPin)) {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = preferences.edit();
					// Only the encrypted form is stored; apply() writes it in the background.
					editor.putString("pin", Crypto.encrypt(enteredPin));
					editor.apply();
					AppUtils.hideKeyboard(getActivity(), v);
					// This branch returns before the popBackStack below, because replacing the
					// container with SettingsFragment already removes this screen.
					if (fromSettings) {
						getActivity().getSupportFragmentManager().beginTransaction()
								.replace(R.id.fragmentMain, new SettingsFragment())
								.commit();
						return;
					} else {
						startActivity(new Intent(getActivity(), BackUpSettingsActivity.class));
					}
				} else {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.pin_settings_wrong_entry),
							Toast.LENGTH_SHORT).show();
					// The extras mark a re-entry. PinSettingsFragment, which sets itself as target
					// with request code 1, checks only that code, RESULT_OK and a non-null intent
					// before showing its wrong-entry text.
					Intent intent = new Intent();
					intent.putExtra("is_re_enter_pin", true);
					getTargetFragment().onActivityResult(
							getTargetRequestCode(), Activity.RESULT_OK, intent);
				}
				// Reached after a mismatch or after starting BackUpSettingsActivity, and returns
				// to the previous back-stack entry.
				getFragmentManager().popBackStack();
			}

		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Checks run from the last box to the first, and each returns after moving focus, so one
		// keystroke advances focus by one box only. An emptied box, e.g. after a delete, leaves
		// focus where it is.
		if (pin3.hasFocus()) {
			if (pin3.getText().length() < 1) {
				return;
			} else {
				pin4.requestFocus();
				return;
			}
		}

		if (pin2.hasFocus()) {
			if (pin2.getText().length() < 1) {
				return;
			} else {
				pin3.requestFocus();
				return;
			}
		}

		if (pin1.hasFocus()) {
			if (pin1.getText().length() < 1) {
				return;
			} else {
				// The remaining boxes are enabled once the first digit is in.
				pin2.requestFocus();
				pin2.setEnabled(true);
				pin3.setEnabled(true);
				pin4.setEnabled(true);
				return;
			}
		}
	}
}

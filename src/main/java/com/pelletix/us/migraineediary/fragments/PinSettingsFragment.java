/*
 * First step of setting a PIN: the user fills four boxes, and Continue hands the joined PIN to a
 * new PinConfirmFragment as "initial_pin". That fragment is added to the back stack with this one
 * as its target under request code 1. It replaces R.id.fragmentMain when opened from settings and
 * R.id.layout_pin otherwise. If confirmation fails, onActivityResult shows the wrong-entry text.
 * Focus, clicks and Continue set the shared AppUtils.keyboardVisible flag, which Cancel reads to
 * choose between hiding the keyboard and leaving.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.PasswordTransformation;

public class PinSettingsFragment extends Fragment implements TextWatcher,
		OnClickListener, OnFocusChangeListener {
	private Button cancelButton;
	private Button continueButton;
	private EditText pin1;
	private EditText pin2;
	private EditText pin3;
	private EditText pin4;
	private TextView wrongEntryText;
	/**
	 * Kept across onCreateView calls, so returning from the back stack reuses the same bound,
	 * listener-wired view.
	 */
	private View view;
	private boolean fromSettings = false;

	private void bindViews(View view) {
		cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		continueButton = (Button) view.findViewById(R.id.btn_continue);
		pin1 = (EditText) view.findViewById(R.id.edt_pin1);
		pin2 = (EditText) view.findViewById(R.id.edt_pin2);
		pin3 = (EditText) view.findViewById(R.id.edt_pin3);
		pin4 = (EditText) view.findViewById(R.id.edt_pin4);
	}

	private void clearPins() {
		pin1.setText("");
		pin2.setText("");
		pin3.setText("");
		pin4.setText("");
		// Also hides the wrong-entry message, so it stays visible only until the next Continue.
		wrongEntryText.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A later onCreateView, e.g. after PinConfirmFragment is popped, skips inflation and setup
		// and only refocuses the first box.
		if (view != null) {
			pin1.requestFocus();
		} else {
			view = inflater.inflate(R.layout.fragment_pin_settings, container,
					false);
			if (getArguments() != null)
				fromSettings = getArguments().getBoolean("from_settings_screen");
			// The cast to HomeActivity is made only in the settings flow.
			if (fromSettings)
				((HomeActivity) getActivity()).updateMenuItems(this);
			getActivity().setTitle(getString(R.string.pin_settings));
			bindViews(view);
			cancelButton.setOnClickListener(this);
			continueButton.setOnClickListener(this);
			wrongEntryText = (TextView) view
					.findViewById(R.id.txt_pin_settings_wrong_entry);
			pin1.setEnabled(true);
			pin1.setFocusable(true);
			pin1.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			AppUtils.showKeyboard(getActivity(), pin1);

			pin2.setEnabled(true);
			pin3.setEnabled(true);
			pin4.setEnabled(true);

			pin1.setTransformationMethod(new PasswordTransformation());
			pin2.setTransformationMethod(new PasswordTransformation());
			pin3.setTransformationMethod(new PasswordTransformation());
			pin4.setTransformationMethod(new PasswordTransformation());

			pin1.addTextChangedListener(this);
			pin2.addTextChangedListener(this);
			pin3.addTextChangedListener(this);

			// Any box gaining focus marks the keyboard as visible for the Cancel logic.
			pin1.setOnFocusChangeListener(this);
			pin2.setOnFocusChangeListener(this);
			pin3.setOnFocusChangeListener(this);
			pin4.setOnFocusChangeListener(this);

			// A tap on the first box reaches onClick's final branch, which also marks the keyboard
			// as visible.
			pin1.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches setTargetFragment in onClick; PinConfirmFragment reports a
		// mismatch with RESULT_OK and an intent.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// Show pin entry not matched text
			wrongEntryText.setVisibility(View.VISIBLE);
		}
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
			// A Cancel while the keyboard is up hides it and clears the flag; a Cancel while it is
			// down pops back.
			if (!AppUtils.keyboardVisible) {
				getFragmentManager().popBackStack();
				return;
			}
			AppUtils.hideKeyboard(getActivity(), v);
			AppUtils.keyboardVisible = false;
		} else if (v.getId() == R.id.btn_continue) {
			AppUtils.keyboardVisible = true;
			String enteredPin_1 = pin1.getText().toString();
			String enteredPin_2 = pin2.getText().toString();
			String enteredPin_3 = pin3.getText().toString();
			String enteredPin_4 = pin4.getText().toString();
			if (enteredPin_1.isEmpty() || enteredPin_2.isEmpty()
					|| enteredPin_3.isEmpty() || enteredPin_4.isEmpty()) {
				Toast.makeText(
						getActivity(),
						getString(R.string.enter_all_four_digit_pin),
						Toast.LENGTH_SHORT).show();
				pin1.requestFocus();
			} else {
				PinConfirmFragment pcf = new PinConfirmFragment();
				Bundle args = new Bundle();
				// Joined in box order, e.g. "5","7","3","1" gives "5731".
				String initialPin = enteredPin_1 + enteredPin_2 + enteredPin_3
						+ enteredPin_4;
				args.putString("initial_pin", initialPin);
				int id;
				// Both branches add to the back stack, so PinConfirmFragment's popBackStack
				// returns here.
				if (fromSettings) {
					args.putBoolean("from_settings_screen", true);
					pcf.setArguments(args);
					id = R.id.fragmentMain;
				} else {
					pcf.setArguments(args);
					id = R.id.layout_pin;
				}
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(id, pcf).addToBackStack(null).commit();
				pcf.setTargetFragment(this, 1);
			}
			// Runs on both the empty-box path and the hand-off path, so the boxes are blank when
			// this screen shows again.
			clearPins();
		} else {
			AppUtils.keyboardVisible = true;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			AppUtils.keyboardVisible = true;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Checks run from the last box to the first with a return after each move, so a keystroke
		// advances focus by one box; pin4 has no listener.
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
				pin2.requestFocus();
				return;
			}
		}

	}
}

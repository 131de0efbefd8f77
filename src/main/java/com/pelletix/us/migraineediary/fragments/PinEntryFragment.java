/*
 * Unlock screen: the user types a four-box PIN that is compared with the stored one, and
 * HomeActivity opens on a match. The forgot button runs ForgotPinTask when a network is available.
 * The task emails the stored PIN to the address saved under "email", first generating and saving a
 * new random PIN when the stored one is shorter than four characters. A blocking progress dialog
 * shows while it works, followed by a success or error dialog. Focus moves across the boxes as
 * digits are typed, and onResume may start a daily Dropbox backup.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.security.SecureRandom;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.dropbox.DropboxManager;
import com.pelletix.us.migraineediary.pin.PinEmailSender;
import com.pelletix.us.migraineediary.pin.PinRequest;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.Crypto;
import com.pelletix.us.migraineediary.reminder.DialogHelper;
import com.pelletix.us.migraineediary.reminder.PasswordTransformation;
import com.pelletix.us.migraineediary.reminder.Preferences;

public class PinEntryFragment extends Fragment implements TextWatcher,
		View.OnClickListener {
	private EditText pin1;
	private EditText pin2;
	private EditText pin3;
	private EditText pin4;
	private Button confirmButton;
	private Button forgotButton;
	/**
	 * Loaded once in onCreateView; ForgotPinTask reads it and may replace it with a newly
	 * generated PIN.
	 */
	private String storedPin;

	private void bindViews(View view) {
		pin1 = (EditText) view.findViewById(R.id.edt_pin1);
		pin2 = (EditText) view.findViewById(R.id.edt_pin2);
		pin3 = (EditText) view.findViewById(R.id.edt_pin3);
		pin4 = (EditText) view.findViewById(R.id.edt_pin4);
		forgotButton = (Button) view.findViewById(R.id.passcodeForgotButton);
		confirmButton = (Button) view.findViewById(R.id.btn_confirm);
	}

	// Picks a random number moving from start towards end
	private static int randomInt(int end, int start) {
		// For the call randomInt(1000, 9999), results run from 9999 down to 1001, so they always
		// have four digits. For example, nextDouble() = 0.5 gives (int)(-8999 * 0.5) = -4499, plus
		// 9999 = 5500.
		return (int) ((end - start) * new SecureRandom().nextDouble()) + start;
	}

	private void clearPins() {
		pin1.setText("");
		pin2.setText("");
		pin3.setText("");
		pin4.setText("");
	}

	/**
	 * Raw AsyncTask: onPreExecute and onPostExecute run on the UI thread around doInBackground,
	 * which does the email send off that thread.
	 */
	private class ForgotPinTask extends AsyncTask {
		ProgressDialog progressDialog = null;

		protected String sendPinEmail(String... params) {
			PinEmailSender emailSender = new PinEmailSender();
			PinRequest pinRequest = new PinRequest();
			pinRequest.setName(getString(R.string.migraine_ediary_mobile));
			// The recipient falls back to an empty string when no email has been saved.
			String recipient = (String) Preferences.getPreference(getActivity(), "email", "");
			pinRequest.setEmail(recipient);
			pinRequest.useGalaxyS2Model();
			if (storedPin.trim().length() < 4 || storedPin == null) {
				// The replacement PIN is saved encrypted and also kept in storedPin, so the
				// emailed value and the saved value match.
				int pin = randomInt(1000, 9999);
				storedPin = String.valueOf(pin);
				pinRequest.setPin(storedPin);
				Preferences.putPreference(getActivity(), "pin", Crypto.encrypt(storedPin));
			} else {
				pinRequest.setPin(storedPin);
			}
			// The returned string is what showResult compares with R.string.success.
			return emailSender.sendPin(pinRequest, getContext());
		}

		protected void showResult(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Any result other than the success string, null included, is shown as a send error;
			// case is ignored in the comparison.
			if (result != null
					&& result.equalsIgnoreCase(getString(R.string.success))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(R.string.PassCodeCheck_seniMail)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(R.string.PassCodeCheck_seniMail_error)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert2 = builder.create();
				alert2.show();
			}
		}

		@Override
		protected String doInBackground(Object[] params) {
			// params is the empty String[] passed from onClick; the cast succeeds because execute
			// received that very array as its varargs.
			return sendPinEmail((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user must wait for onPostExecute to dismiss it.
			progressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.please_wait));
			progressDialog.setCancelable(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pin, container, false);
		bindViews(view);
		pin1.setTransformationMethod(new PasswordTransformation());
		pin2.setTransformationMethod(new PasswordTransformation());
		pin3.setTransformationMethod(new PasswordTransformation());
		pin4.setTransformationMethod(new PasswordTransformation());
		confirmButton.setOnClickListener(this);

		storedPin = AppUtils.getPin(getActivity());
		forgotButton.setOnClickListener(this);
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
		if (v.getId() == R.id.btn_confirm) {
			String enteredPin1 = this.pin1.getText().toString();
			String enteredPin2 = this.pin2.getText().toString();
			String enteredPin3 = this.pin3.getText().toString();
			String enteredPin4 = this.pin4.getText().toString();
			if (enteredPin1.isEmpty() || enteredPin2.isEmpty()
					|| enteredPin3.isEmpty() || enteredPin4.isEmpty()) {
				DialogHelper.showMessage(
						getActivity(),
						null,
						getResources().getString(
								R.string.pin_should_not_empty));
			} else {
				// Read again at confirm time instead of using the field.
				String storedPin = AppUtils.getPin(getActivity());
				String enteredPin = enteredPin1 + enteredPin2 + enteredPin3
						+ enteredPin4;
				// Plain string comparison of the joined boxes, e.g. "4","8","1","5" must give
				// exactly the stored "4815".
				if (enteredPin.equals(storedPin)) {
					Intent home = new Intent(getActivity(), HomeActivity.class);
					startActivity(home);
					// Finishing the activity keeps Back from returning to the PIN screen.
					getActivity().finish();
				} else {
					DialogHelper.showMessage(getActivity(), null, getResources().getString(R.string.alert_enter_valid_pin));
					// After a wrong PIN all boxes are emptied and typing restarts at the first.
					clearPins();
					this.pin1.requestFocus();
				}
			}
		}

		if (v.getId() == R.id.passcodeForgotButton) {
			// Without a network the task is not started and only an alert is shown.
			if (AppUtils.isNetworkConnected(getActivity())) {
				new ForgotPinTask().execute(new String[0]);
			} else {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				alertDialog
						.setMessage(getString(R.string.network_unavailable))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				alertDialog.create().show();
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Checked from the last box back, so a focus move made by one test is not seen by the
		// next. For example, typing into pin1 moves focus only to pin2, even if pin2 already holds
		// a digit. pin4 has no listener, so the last box never moves focus.
		if ((this.pin3.hasFocus()) && this.pin3.getText().length() >= 1) {
			this.pin4.requestFocus();
		}

		if ((this.pin2.hasFocus()) && this.pin2.getText().length() >= 1) {
			this.pin3.requestFocus();
		}

		if ((this.pin1.hasFocus()) && this.pin1.getText().length() >= 1) {
			this.pin2.requestFocus();
		}
	}

	// Runs the automatic Dropbox backup once a new day has begun since the last one
	@Override
	public void onResume() {
		super.onResume();
		DropboxManager dmgr = DropboxManager.getInstance(getActivity());
		if (dmgr.isNewDaySinceLastBackup()) {
			MigraineApp.enabled = true;
			dmgr.autoBackup();
		}
	}
}

/*
 * Provides a form for adding a medicine or editing a stored one. The form holds the medicine's
 * name and dose. onCreateView builds a blank Medicine, or takes the serialized one from the
 * arguments when they flag an update, and fills the two fields from it. Text watchers keep the
 * save menu item and a HomeActivity menu icon in step with the fields. Choosing save logs an
 * analytics event and calls saveMedicine. saveMedicine trims the input, rejects duplicates and
 * empty names, then inserts or updates through HeadacheDatabase. A newly inserted medicine goes
 * back to the target fragment through onActivityResult, unless the arguments say the form was
 * opened from settings.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.model.Medicine;
import com.pelletix.us.migraineediary.reminder.AnalyticsApplication;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DialogHelper;

import java.util.List;

public class MedicationFragment extends Fragment {

	/**
	 * Kept so saveMedicine can hide the keyboard against the inflated layout.
	 */
	private View rootView;
	/**
	 * Replaced in onCreateView and overwritten from the fields in saveMedicine before it is
	 * stored.
	 */
	private Medicine medicine;
	/**
	 * Null until onCreateOptionsMenu runs, which is why updateSaveVisibility checks it.
	 */
	private MenuItem saveItem;
	private  EditText nameField;
	private EditText dosingField;
	/**
	 * Reused wrapper that carries the inserted medicine back to the target fragment under the
	 * MedicineIntake extra.
	 */
	private final Episode intake = new Episode();
	/**
	 * Both flags are read from the arguments in saveMedicine and stay false when there are no
	 * arguments.
	 */
	private boolean fromSettings = false;
	private boolean updating = false;



	// True if another stored medicine has the same name and dosing
	private boolean isDuplicate(Medicine medicine)
	{

		// Every default medicine is scanned, and case is ignored for name and dose, so Aspirin
		// with 500mg matches aspirin with 500MG; the id test keeps the stored row of the medicine
		// being edited from matching itself.
		List<Medicine> medicineList = HeadacheDatabase
				.getInstance(getActivity()).getDefaultMedicines();

		int drugCount = 0;

		for (int i = 0; i < medicineList.size(); i++) {
            
            // The scan stops after two matches, but any count above zero gives true, so the exact
            // count never matters.
            if(drugCount >1 ){
            	break;
            }

			if (medicine.name
					.equalsIgnoreCase(medicineList.get(i).name)
					&& medicine.dose
					.equalsIgnoreCase(medicineList.get(i).dose) && medicine.id!=medicineList.get(i).id) {
                drugCount++;
			}
			 
		}
		
		if(drugCount >0){
			return true;
		}else{
			return false;	
		}


	}




	/**
	 * Save shows only when both fields hold at least one character; spaces count, so a name of
	 * spaces still shows save and is then caught by the empty-name check after trimming.
	 */
	private void updateSaveVisibility() {
		boolean isVisible = dosingField.getText().toString().length() > 0 &&
				nameField.getText().length() > 0;
		if (saveItem != null) {
			saveItem.setVisible(isVisible);
		}
	}



	private void saveMedicine()
	{

		AppUtils.hideKeyboard(getActivity(), rootView);

		// Trimming comes before the duplicate check, so a name with padding spaces compares equal
		// to the stored name without them.
		medicine.name =nameField.getText().toString().trim();
		medicine.dose = dosingField.getText().toString().trim();
		medicine.notes = "";

		// The duplicate check runs before the empty-name check, so which message appears depends
		// on this order.
		if(isDuplicate(medicine))
		{

			DialogHelper.showMessage(getActivity(),"",getResources().getString(R.string.this_medications_already_exists));
			return;
		}
		if (!TextUtils.isEmpty(medicine.name) && medicine.name.length() > 0) {

			// The flags are read at save time from the same arguments onCreateView used.
			if(getArguments()!=null)
			{
				fromSettings = getArguments().getBoolean("from_settings_screen");
				updating = getArguments().getBoolean("is_medicine_to_update");
			}

			if(!updating)
			{
				// The row id returned by insertMedicine is narrowed to int and set on the medicine
				// before it is sent back.
				long id = HeadacheDatabase.getInstance(getActivity()).insertMedicine(medicine);
				medicine.id = (int) id;

				Intent target = new Intent();
				intake.measurement = medicine;
				target.putExtra("MedicineIntake", intake);
				// When opened from settings no result is delivered and only the final popBackStack
				// runs.
				if(!fromSettings){
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, target);

					// When the stored count is not 1, the back stack is popped here and again at
					// the end of the method, two entries in all; with exactly one stored medicine,
					// only the final pop runs.
					if(HeadacheDatabase.getInstance(getActivity()).getMedicineCount() != 1) {
						getFragmentManager().popBackStack();
					}
				}


			}else{
				HeadacheDatabase.getInstance(getActivity()).updateMedicine(medicine);
			}
			getFragmentManager().popBackStack();


		}else {
			String message = getResources().getString(R.string.enter_medication_name);
			showErrorDialog(message);
		}


	}

	private void showErrorDialog(String message) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialogBuilder.setMessage(message);
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_medication, container,false);
		((HomeActivity) getActivity()).updateMenuItems(this);
		getActivity().setTitle( getString(R.string.title_update_medication));
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		nameField = (EditText) rootView.findViewById(R.id.editMedicineName);
		dosingField = (EditText) rootView.findViewById(R.id.editDosing);
		nameField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				updateSaveVisibility();
			}
		});
		dosingField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				updateSaveVisibility();
			}
		});
		// Starts blank; name and dose are copied into the fields only when non-null, so a blank
		// medicine leaves both fields empty.
		this.medicine = new Medicine("en_GB");

		if (getArguments() != null && getArguments().getBoolean("is_medicine_to_update")) {
			this.medicine = (Medicine) getArguments().getSerializable("medicine_to_update");
		}

		if (this.medicine.name != null) {
			nameField.setText(this.medicine.name);
		}
		if (this.medicine.dose != null) {
			dosingField.setText(this.medicine.dose);
		}

		// This second watcher on the name field disables HomeActivity's first menu icon while any
		// name text exists, and enables it again when the field is cleared.
		this.nameField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().length()>0)
				{
					((HomeActivity) getActivity()).setMenuIcon1Enabled(false);
				}else{
					((HomeActivity) getActivity()).setMenuIcon1Enabled(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// With the drawer open, back only closes the drawer and consumes the event; otherwise it
		// returns false so normal back handling runs.
		rootView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if(((HomeActivity) getActivity()).isDrawerOpen())
					{
						((HomeActivity) getActivity()).closeDrawer();
						return true;
					}
				}
				return false;
			}
		});

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_add_medication, menu);
		// Save starts visible and is hidden only once a later text change leaves either field
		// empty.
		saveItem = menu.findItem(R.id.action_save);
		saveItem.setVisible(true);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_save)
		{
			// The event is sent on every save tap before any validation, so rejected saves are
			// logged too.
			AnalyticsApplication.getInstance().sendEvent(
					getResources().getString(R.string.add_medication_event_category),
					getResources().getString(R.string.add_medication_event_action),
					getResources().getString(R.string.add_medication_event_label));
			saveMedicine();
			return true;
		}

		return super.onOptionsItemSelected(item);


	}
}

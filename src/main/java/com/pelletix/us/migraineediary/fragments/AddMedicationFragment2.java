/*
 * Lets the user enter or edit one medication intake by picking a medicine in another fragment,
 * picking a time in a date and time dialog, then saving. medicationIntake holds the entry being
 * built. It starts empty or comes from the "medication_intake_to_update" argument, is replaced by
 * picker results with request code 1000, and gets its timestamp from the dialog and again on save.
 * Saving requires a name and a time no earlier than the app's last date. It then either opens
 * MedicationListFragment with the intake, when the app's entry list is empty, or hands the intake
 * to the target fragment and pops back. The app's diary-locked flag is cleared before the picker
 * opens and checked in onActivityCreated.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.model.Medicine;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class AddMedicationFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach; its fragment manager runs the transactions in saveIntake and showFragment.
     */
    private FragmentActivity hostActivity;
    private View rootView;

    private TextView medicationNameText;
    private TextView takenAtText;
    private LinearLayout timeTakenLayout;
    private Dialog dialog;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private HeadacheDatabase medicationDb;
    private MigraineApp app;
    /**
     * Starts as a blank Episode, so a new entry has no timestamp or measurement until one is
     * picked.
     */
    private Episode medicationIntake = new Episode();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app = (MigraineApp) getActivity().getApplication();

        // A fragment coming back from the back stack keeps its view, so the chosen name and time
        // survive the trip to the picker; only the title, menu and focus are refreshed.
        if (rootView != null) {
            getActivity().setTitle(getString(R.string.title_add_medication));
            ((HomeActivity) getActivity()).updateMenuItems(this);
            // Focus lets rootView receive the key events that keyListener handles.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
        } else {
            rootView = inflater.inflate(R.layout.fragment_add_medication, container, false);
            getActivity().setTitle(getString(R.string.title_add_medication));
            ((HomeActivity) getActivity()).updateMenuItems(this);

            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();

            LinearLayout medicationLayout = (LinearLayout) rootView.findViewById(R.id.medicationLayout);
            timeTakenLayout = (LinearLayout) rootView.findViewById(R.id.timeTakenLayout);
            takenAtText = (TextView) rootView.findViewById(R.id.editTaken_at);
            medicationNameText = (TextView) rootView.findViewById(R.id.medication_name_text);
            Button btnAdd = (Button) rootView.findViewById(R.id.btn_add);

            medicationDb = HeadacheDatabase.getInstance(getActivity());
            timeTakenLayout.setOnClickListener(this);
            btnAdd.setOnClickListener(this);

            // Update value...
            if (getArguments() != null && getArguments().getBoolean("is_medication_time_taken_to_update")) {
                // Editing replaces the blank Episode with the passed entry and relabels the add
                // button as an update button.
                medicationIntake = (Episode) getArguments().getSerializable("medication_intake_to_update");
                btnAdd.setText(getResources().getString(R.string.button_update_medication));
            }

            // Date
            if (medicationIntake.timestamp != null) {
                takenAtText.setText(AppUtils.formatDateTime(medicationIntake.timestamp));
            }

            medicationLayout.setOnClickListener(this);

            if (medicationIntake != null) {
                // Medication name
                if (medicationIntake.measurement != null) {
                    // A missing or empty dose shows the bare name; otherwise the name and dose are
                    // joined, e.g. name "Aspirin" and dose "500 mg" give "Aspirin, 500 mg".
                    if (medicationIntake.measurement.dose == null || medicationIntake.measurement.dose.isEmpty()) {
                        medicationNameText.setText(medicationIntake.measurement.name);
                    } else {
                        String medicationName = medicationIntake.measurement.name + ", " + medicationIntake.measurement.dose;
                        medicationNameText.setText(medicationName);
                    }
                }

            }
        }

        rootView.setOnKeyListener(keyListener);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code that showFragment gives the picker fragment.
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The picker's result replaces the whole intake, timestamp included, and
                        // the name and date labels are redrawn from it in the same "name, dose"
                        // form as onCreateView.
                        medicationIntake = (Episode) data.getSerializableExtra("MedicineIntake");
                        if (medicationIntake.measurement.dose != null && !medicationIntake.measurement.dose.isEmpty()) {
                            String medcicineName = (medicationIntake.measurement.name + ", " + medicationIntake.measurement.dose);
                            medicationNameText.setText(medcicineName);
                        } else {
                            medicationNameText.setText(medicationIntake.measurement.name);
                        }

                        // Date
                        if (medicationIntake.timestamp != null) {
                            takenAtText.setText(AppUtils.formatDateTime(medicationIntake.timestamp));
                        }

                    }
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (FragmentActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only while the diary-locked flag is set; onClick clears it before opening the
        // picker. A name that is not among the default medicines is blanked, which blocks saving
        // until a medicine is picked again.
        if (app.isDiaryLocked()) {
            String strMedicine = medicationNameText.getText().toString();
            String strMedicineName = "";
            boolean isFound = false;

            ArrayList<Medicine> list = (ArrayList<Medicine>) medicationDb.getDefaultMedicines();
            for (int k = 0; k < list.size(); k++) {
                // Only the text before the first comma is compared, so "Aspirin, 500 mg" is tested
                // as "Aspirin", case-insensitively. An empty default list leaves isFound false and
                // clears the name.
                if (strMedicine.contains(",")) {
                    StringTokenizer tk = new StringTokenizer(strMedicine, ",");
                    while (tk.hasMoreTokens()) {
                        strMedicineName = tk.nextToken();
                        break;
                    }
                } else {
                    strMedicineName = strMedicine;
                }

                if (strMedicineName.equalsIgnoreCase(list.get(k).name)) {
                    isFound = true;
                }
            }
            if (!isFound)
                medicationNameText.setText("");

            app.setDiaryLocked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.medicationLayout:
                app.setDiaryLocked(false);
                // With no medicines stored, MedicationFragment opens instead of
                // MedicationSelectFragment. Either one reports back through onActivityResult with
                // code 1000.
                if (medicationDb.getMedicineCount() == 0) {
                    showFragment(new MedicationFragment());
                } else {
                    showFragment(new MedicationSelectFragment());
                }
                break;
            case R.id.timeTakenLayout:
                showDateTimeDialog();
                break;
            case R.id.btn_add:
                // The checks run in order: a chosen name first, then a chosen time. Each failure
                // shows its own message and nothing is saved.
                if (TextUtils.isEmpty(medicationNameText.getText().toString().trim())) {
                    DialogHelper.showMessage(getActivity(), "", getActivity().getResources().getString(R.string.select_the_medication));
                } else if (TextUtils.isEmpty(takenAtText.getText().toString().trim())) {
                    DialogHelper.showMessage(getActivity(), "", getActivity().getResources().getString(R.string.select_medication_taken_time));
                } else {
                    app = (MigraineApp) getActivity().getApplication();

                    // The last date goes through the same format and parse as the displayed time,
                    // so both dates have the same precision. An entry at exactly the last date
                    // therefore compares equal and is accepted.
                    Date lastEntryDate = AppUtils.parseDateTime(AppUtils.formatDateTime(app.getLastDate()));
                    Date takenDate = AppUtils.parseDateTime(takenAtText.getText().toString());

                    if (lastEntryDate.before(takenDate) || lastEntryDate.equals(takenDate)) {
                        // The timestamp is taken from the parsed label, not the dialog's value, so
                        // the saved time matches what is shown.
                        medicationIntake.timestamp = takenDate;
                        saveIntake();
                    } else {
                        DialogHelper.showMessage(getActivity(), null, getResources().getString(R.string.alert_medication_intake_date_error));
                    }
                }
                break;
        }
    }

    private final View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only releasing BACK while the drawer is open is consumed. Every other event returns
            // false and falls through to the activity.
            boolean handled = false;

            if (event.getAction() == KeyEvent.ACTION_UP) {
                // If the release button was the BACK button
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (((HomeActivity) getActivity()).isDrawerOpen()) {
                        ((HomeActivity) getActivity()).closeDrawer();
                        handled = true;
                    }
                }
            }
            // Every key event reaching this view sets the reminders flag. MedicationListFragment
            // reads that flag to decide whether to add an intake passed in its arguments.
            app.setRemindersOn(true);
            return handled;
        }
    };

    /**
     * Save the medication intake...
     */
    private void saveIntake() {
        ArrayList<Episode> medications = app.getEntries();
        // With no entries yet, there is no list fragment to return to. This fragment is popped and
        // a new MedicationListFragment is pushed with the intake as "MEDICINE_INTAKE".
        if (medications.size() == 0) {

            getFragmentManager().popBackStack();

            MedicationListFragment fragment = new MedicationListFragment();
            FragmentTransaction ft = hostActivity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragmentMain, fragment);
            Bundle args = new Bundle();
            args.putSerializable("MEDICINE_INTAKE", medicationIntake);
            fragment.setArguments(args);
            ft.addToBackStack(null);
            ft.commit();

            // Clearing the flag lets the new list fragment add the passed intake, since it adds
            // one only while the flag is off.
            app.setRemindersOn(false);
        } else {
            Intent data = new Intent();
            data.putExtra("MEDICINE_INTAKE", medicationIntake);
            // Otherwise the intake goes straight to the target fragment under its own request code
            // before this screen is popped.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);

            getFragmentManager().popBackStack();
            timeTakenLayout.setEnabled(true);
        }
    }

    /**
     * Show the fragment...
     */
    private void showFragment(Fragment fragment) {
        // Code 1000 is what onActivityResult matches. The current intake is passed as "medicine"
        // so the picker starts from it.
        fragment.setTargetFragment(this, 1000);
        FragmentTransaction ft = hostActivity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentMain, fragment);

        Bundle args = new Bundle();
        args.putSerializable("medicine", medicationIntake);
        fragment.setArguments(args);

        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Show the date and the time picker dialog
     */
    private void showDateTimeDialog() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dateandtimepicker);

        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        LinearLayout dateandtimeLayout = (LinearLayout) dialog.findViewById(R.id.layout_date_time);

        okButton.setOnClickListener(dialogClickListener);
        cancelButton.setOnClickListener(dialogClickListener);

        // The time picker starts at the current hour, with the minutes rounded down to a multiple
        // of 5: 14:37 becomes 14:35.
        timePicker = new MinuteIntervalTimePicker(getActivity());
        Calendar cal = Calendar.getInstance();
        timePicker.setIs24HourView(false);

        int minutes = cal.get(Calendar.MINUTE);

        minutes -= minutes % 5;

        // API 23 and up use setHour and setMinute; older versions use the setCurrentHour and
        // setCurrentMinute forms. The OK handler reads the values back the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(minutes);
        } else {
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(minutes);
        }

        dateandtimeLayout.addView(timePicker);
        // make custom layout visible.
        dialog.show();
        // The date picker comes from the dialog's layout. Its range runs from the app's reference
        // time up to now, so a date cannot be picked in the future.
        datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        datePicker.setMinDate(AppUtils.getReferenceTimeMillis());
        datePicker.setMaxDate(System.currentTimeMillis());
    }

    /**
     * Click Listener from OK and Cancel on Date and Time picker
     *
     */
    private final View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok_button:
                    Calendar cal = Calendar.getInstance();

                    int year, month, day, hour, minute;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        year = datePicker.getYear();
                        month = datePicker.getMonth();
                        day = datePicker.getDayOfMonth();
                        hour = timePicker.getHour();
                        minute = timePicker.getMinute();
                    } else {
                        year = datePicker.getYear();
                        month = datePicker.getMonth();
                        day = datePicker.getDayOfMonth();
                        hour = timePicker.getCurrentHour();
                        minute = timePicker.getCurrentMinute();
                    }

                    // set fills date, hour and minute but leaves the seconds and milliseconds of
                    // the current moment from getInstance.
                    cal.set(year, month, day, hour, minute);

                    Date selectedTimeStamp = cal.getTime();
                    Date currentTimeStamp = new Date(System.currentTimeMillis());

                    // Only a time strictly before now is stored and shown; a later time brings up
                    // a message and keeps the old value. The dialog closes in every case. For
                    // example, picking 14:35 today at 14:37 is accepted.
                    if (selectedTimeStamp.before(currentTimeStamp)) {
                        medicationIntake.timestamp = selectedTimeStamp;
                        takenAtText.setText(AppUtils.formatDateTime(selectedTimeStamp));
                    } else if (selectedTimeStamp.after(currentTimeStamp)) {
                        DialogHelper.showMessage(getActivity(), "", getActivity().getResources().getString(R.string.cannot_select_future_time_medication));
                    }

                    dialog.cancel();
                    break;

                case R.id.cancel_button:
                    // Cancel keeps the previous time and re-enables the time row.
                    dialog.cancel();
                    timeTakenLayout.setEnabled(true);
                    break;
            }
        }
    };
}

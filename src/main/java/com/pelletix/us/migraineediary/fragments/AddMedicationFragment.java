/*
 * Lets the user pick or type a medication and the time it was taken, then passes the resulting
 * intake on. When opened from settings, it instead manages the stored medicine list through save
 * and delete menu items. onCreate reads the settings flag, and onCreateView then runs bindViews,
 * loadArguments and refreshMedicineList in that order, because the later steps use views and flags
 * set by the earlier ones. Tapping a row either fills the shared intake with that stored medicine
 * or opens MedicationFragment to edit it. The add button validates the input, saves a hand-typed
 * medicine, and ends in finishWithIntake. updateButtons is re-run after each change to show or
 * hide the add button or save icon.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.model.Medicine;
import com.pelletix.us.migraineediary.reminder.AnalyticsApplication;
import com.pelletix.us.migraineediary.reminder.DialogHelper;
import com.pelletix.us.migraineediary.reminder.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements OnClickListener itself so the add button, the time-taken row and the medication
 * layout all reach onClick, which tells them apart by view id.
 */
public class AddMedicationFragment extends Fragment implements OnClickListener {

    private View rootView;
    private FragmentActivity hostActivity;
    private LayoutInflater layoutInflater;

    /**
     * True when the arguments ask to update an existing intake. The name field is then locked,
     * focus no longer reveals the strength row, and finishWithIntake returns a result instead of
     * opening the list.
     */
    private boolean editingIntake = false;
    /**
     * The intake being built: measurement holds the chosen Medicine and timestamp the taken-at
     * time. loadArguments replaces it with the passed-in one when editing.
     */
    private Episode intake = new Episode();

    private EditText dosingEdit, medicineNameEdit;
    private Dialog dateTimeDialog;
    private TimePicker timePicker;
    private DatePicker datePicker;
    private LinearLayout medicationLayout, timeTakenLayout, selectMedicineLayout, medicineStrengthLayout;
    private TextView takenAtText, pastMedicationText, bottomInfoText;
    private Button addButton;
    private ScrollView totalMedicineScroll;
    private HeadacheDatabase medicineDao;
    /**
     * Rebuilt from the two text fields on every saveMedicine call.
     */
    private Medicine newMedicine;
    /**
     * Read from the arguments only inside saveMedicine, where it chooses between update and
     * insert.
     */
    private boolean isUpdating;
    /**
     * Medicines whose row check boxes are ticked in settings mode; confirmDelete deletes exactly
     * these entries.
     */
    private final ArrayList<Medicine> selectedMedicines = new ArrayList<Medicine>();
    /**
     * Staging list whose contents are appended to the host activity's dbItems after a delete, then
     * emptied.
     */
    private final ArrayList<Medicine> removedMedicines = new ArrayList<Medicine>();
    /**
     * Result of the last refresh; row ids and check box tags are positions in this list, so it
     * must match the rows on screen.
     */
    private ArrayList<Medicine> medicines;
    /**
     * Read in onCreate; true selects list management with a menu, false selects recording an
     * intake with the add button.
     */
    private boolean fromSettingsScreen = false;
    /**
     * Set by saveMedicine on a duplicate and reset before each add, so a duplicate stops
     * finishWithIntake from running.
     */
    private boolean duplicateFound = false;
    /**
     * True while at least one row is ticked, which keeps the save icon hidden.
     */
    private boolean hasSelection = false;
    /**
     * Assigned only in onCreateOptionsMenu when fromSettingsScreen is true; the code that uses
     * them runs in that mode.
     */
    private MenuItem saveItem, deleteItem;

    /**
     * Assigned in the add branch of onClick just before finishWithIntake, which needs it to turn
     * reminders off.
     */
    private MigraineApp app;

    /**
     * Check for duplicate.
     *
     * @param medicine the medicine
     * @return true, if is duplicate
     */

    private boolean isDuplicate(Medicine medicine) {

        // Compares name and dose case-insensitively against every stored default medicine,
        // ignoring a stored row with the same id. For example, "Ibuprofen" with "200mg" matches a
        // stored "ibuprofen" with "200MG" under another id, so the result is true.
        ArrayList<Medicine> dbItems = (ArrayList<Medicine>) HeadacheDatabase.getInstance(
                getActivity()).getDefaultMedicines();
        for (int i = 0; i < dbItems.size(); i++) {
            if (medicine.name.equalsIgnoreCase(dbItems.get(i).name)
                    && medicine.dose.equalsIgnoreCase(dbItems.get(i).dose)
                    && (medicine.id != dbItems.get(i).id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bind Views
     */
    private void bindViews() {

        // Must run after rootView is inflated and before loadArguments, which uses the views found
        // here.
        medicineDao = HeadacheDatabase.getInstance(getActivity());
        newMedicine = new Medicine("en_GB");
        medicationLayout = (LinearLayout) rootView.findViewById(R.id.medicationLayout);
        medicineNameEdit = (EditText) rootView.findViewById(R.id.editMedicineName);
        // Any edit to the name re-evaluates which button is shown.
        medicineNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                updateButtons();
            }
        });
        dosingEdit = (EditText) rootView.findViewById(R.id.editDosing);
        // Any edit to the dose likewise re-evaluates the buttons.
        dosingEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                updateButtons();
            }
        });
        medicineStrengthLayout = (LinearLayout) rootView
                .findViewById(R.id.editMedicineStrengthLayout);
        timeTakenLayout = (LinearLayout) rootView.findViewById(R.id.timeTakenLayout);
        takenAtText = (TextView) rootView.findViewById(R.id.editTaken_at);
        addButton = (Button) rootView.findViewById(R.id.btn_add);
        bottomInfoText = (TextView) rootView.findViewById(R.id.bottom_info_text);
        pastMedicationText = (TextView) rootView.findViewById(R.id.past_medication_text);
        totalMedicineScroll = (ScrollView) rootView.findViewById(R.id.total_medicine_added);
        selectMedicineLayout = (LinearLayout) rootView.findViewById(R.id.select_medicine_layout);
        timeTakenLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // Focusing the name field reveals the strength row unless an existing intake is being
        // edited. The time row and hint appear only in intake mode.
        medicineNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (!editingIntake) {
                        medicineStrengthLayout.setVisibility(View.VISIBLE);
                    }
                    if (!fromSettingsScreen) {
                        timeTakenLayout.setVisibility(View.VISIBLE);
                        bottomInfoText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Shared by the OK and Cancel buttons of the date-time dialog, which it tells apart by view
     * id.
     */
    private final OnClickListener dateTimeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Cancel closes the dialog and leaves the intake's time unchanged.
            if (id == R.id.cancel_button) {
                updateButtons();
                dateTimeDialog.cancel();
                timeTakenLayout.setEnabled(true);
            } else if (id == R.id.ok_button) {
                // Seconds and milliseconds are not set, so they keep the current clock values from
                // getInstance.
                Calendar date = Calendar.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // getMinute already turns the picker's 5-minute index into the minute.
                    date.set(datePicker.getYear(), datePicker.getMonth(),
                            datePicker.getDayOfMonth(), timePicker.getHour(),
                            timePicker.getMinute());
                } else {
                    // showDateTimePicker fills the picker with minute / 5, and getCurrentMinute
                    // multiplies the index back by 5.
                    date.set(datePicker.getYear(), datePicker.getMonth(),
                            datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                            timePicker.getCurrentMinute());
                }
                Date selectedTimeAndDate = date.getTime();
                Date currentDate = new Date(System.currentTimeMillis());
                // Only a time strictly before now is accepted. A future pick, such as today 18:05
                // when it is 17:40, shows a message and keeps the previous time; a time exactly
                // equal to now does neither.
                if (selectedTimeAndDate.before(currentDate)) {
                    intake.timestamp = selectedTimeAndDate;
                    takenAtText.setText(AppUtils.formatDateTime(selectedTimeAndDate));
                } else if (selectedTimeAndDate.after(currentDate)) {
                    DialogHelper.showMessage(getActivity(), "", getActivity().getResources().getString(
                            R.string.cannot_select_future_time_medication));
                }
                // Clears the selection flag and refreshes, so the add button can appear once the
                // taken-at text is filled.
                hasSelection = false;
                updateButtons();
                dateTimeDialog.cancel();
            }
        }
    };

    /**
     * Handles taps on a medicine row; the intake path reads the row tag and the settings path
     * reads the row id.
     */
    private final OnClickListener medicineClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!fromSettingsScreen) {
                // The tag is the medicine's database id, set in refreshMedicineList.
                intake.measurement = medicineDao.getMedicineById((Integer) view.getTag());
                timeTakenLayout.setVisibility(View.VISIBLE);
                String name = intake.measurement.name + ", " + intake.measurement.dose;
                medicineNameEdit.setText(name);
                medicineNameEdit.setEnabled(false);
                // Hiding the strength row lets updateButtons enable the add button without a dose
                // for a stored medicine.
                medicineStrengthLayout.setVisibility(View.GONE);
                updateButtons();
            } else {
                // The view id is the row position, used as an index into medicines.
                // MedicationFragment gets this fragment as its target with request code 1,
                // replaces the main container and is added to the back stack.
                uncheckAll();
                Fragment fragMedication = new MedicationFragment();
                fragMedication.setTargetFragment(AddMedicationFragment.this, 1);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_medicine_to_update", true);
                bundle.putBoolean("from_settings_screen", true);
                bundle.putSerializable("medicine_to_update",
                        medicines.get(view.getId()));
                fragMedication.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.fragmentMain, fragMedication);
                fragmentTransaction.commit();
            }
        }
    };
    /**
     * The check box tag is its row position. Ticking adds the medicine and swaps the save icon for
     * the delete icon. Unticking shows save again and hides delete only once nothing is left
     * selected.
     */
    private final OnClickListener checkClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            int checkTag = (Integer) v.getTag();

            if (checkBox.isChecked()) {
                selectedMedicines.add(medicines.get(checkTag));
                saveItem.setVisible(false);
                deleteItem.setVisible(true);
                hasSelection = true;
            } else {
                selectedMedicines.remove(medicines.get(checkTag));
                saveItem.setVisible(true);
                if (selectedMedicines.size() == 0) {
                    hasSelection = false;
                    deleteItem.setVisible(false);
                }
            }
            updateButtons();
        }
    };

    /**
     * Displays DatePicker and TimePicker dialog.
     */
    private void showDateTimePicker() {
        // A new dialog is built on every call and kept in dateTimeDialog so the shared click
        // listener can close it.
        dateTimeDialog = new Dialog(getActivity());
        dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateTimeDialog.setCanceledOnTouchOutside(false);
        dateTimeDialog.setContentView(R.layout.dateandtimepicker);
        Button okButton = (Button) dateTimeDialog.findViewById(R.id.ok_button);
        Button cancelButton = (Button) dateTimeDialog.findViewById(R.id.cancel_button);
        LinearLayout timePickerLayout = (LinearLayout) dateTimeDialog
                .findViewById(R.id.layout_date_time);
        okButton.setOnClickListener(dateTimeClickListener);
        cancelButton.setOnClickListener(dateTimeClickListener);
        // The time picker is created in code and added into the dialog's layout rather than
        // inflated.
        timePicker = new MinuteIntervalTimePicker(getActivity());
        Calendar calendar = Calendar.getInstance();
        timePicker.setIs24HourView(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            // Minutes are given as an index, for example minute 47 becomes 47 / 5 = 9, which is
            // read back as 45.
            timePicker.setMinute(calendar.get(Calendar.MINUTE) / 5);
        } else {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE) / 5);
        }
        timePickerLayout.addView(timePicker);
        dateTimeDialog.show();
        // The date picker is found after show. It is limited to the range from the app's reference
        // time to now, so future days cannot be picked, but a later hour today still can, hence
        // the check in the OK handler.
        datePicker = (DatePicker) dateTimeDialog.findViewById(R.id.datePicker);
        datePicker.setMinDate(AppUtils.getReferenceTimeMillis());
        datePicker.setMaxDate(System.currentTimeMillis());
    }

    /**
     * To refresh medicine items.
     */
    private void refreshMedicineList() {
        // Old rows are removed first so repeated refreshes rebuild the list instead of appending
        // to it.
        selectMedicineLayout.removeAllViews();
        medicines = (ArrayList<Medicine>) medicineDao.getDefaultMedicines();
        if (medicines.size() > 0) {
            totalMedicineScroll.setVisibility(View.VISIBLE);
            pastMedicationText.setVisibility(View.VISIBLE);
        } else {
            totalMedicineScroll.setVisibility(View.INVISIBLE);
            pastMedicationText.setVisibility(View.INVISIBLE);
            // With no stored medicines, no row can be ticked, so the selection flag is cleared.
            hasSelection = false;
        }
        for (int position = 0; position < medicines.size(); position++) {
            RelativeLayout rowMedicine = (RelativeLayout) layoutInflater.inflate(
                    R.layout.item_select_medicine, null);
            LinearLayout layoutTag = (LinearLayout) rowMedicine.findViewById(R.id.text_container);
            CheckBox checkBox = (CheckBox) rowMedicine.findViewById(R.id.chk_medicine);
            ImageView imgAddnew = (ImageView) rowMedicine.findViewById(R.id.img_add_button);
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) layoutTag
                    .getLayoutParams();
            // Intake mode hides the check box and shows the add image with the text to its left;
            // settings mode places the text right of the check box.
            if (!fromSettingsScreen) {
                checkBox.setVisibility(View.GONE);
                imgAddnew.setVisibility(View.VISIBLE);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.LEFT_OF, R.id.img_add_button);
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.chk_medicine);
            }
            layoutTag.setLayoutParams(params);
            TextView medicationName = (TextView) rowMedicine.findViewById(R.id.medication_name);
            TextView medicationDose = (TextView) rowMedicine.findViewById(R.id.medication_dose);
            // With an empty dose only the name is set, and the dose view keeps its inflated
            // content.
            if (TextUtils.isEmpty(medicines.get(position).dose)
                    && !(medicines.get(position).dose.trim().length() > 0)) {
                medicationName.setText(medicines.get(position).name);
            } else {
                medicationName.setText(medicines.get(position).name);
                medicationDose.setText(medicines.get(position).dose);
            }
            // The row id is the position, read in settings mode, and the row tag is the database
            // id, read in intake mode. The check box tag is also the position.
            rowMedicine.setId(position);
            rowMedicine.setTag(medicines.get(position).id);
            rowMedicine.setOnClickListener(medicineClickListener);
            checkBox.setTag(position);
            checkBox.setOnClickListener(checkClickListener);
            selectMedicineLayout.addView(rowMedicine);
        }
    }

    /**
     * Assumes each row's check box is its first child. It unticks every row and, when the list has
     * rows, empties the selection.
     */
    private void uncheckAll() {
        for (int i = 0; i < selectMedicineLayout.getChildCount(); i++) {
            RelativeLayout curRel = (RelativeLayout) selectMedicineLayout.getChildAt(i);
            CheckBox curCheck = (CheckBox) curRel.getChildAt(0);
            curCheck.setChecked(false);
            selectedMedicines.clear();
        }
    }

    /**
     * Builds a Medicine from the trimmed fields. A duplicate shows a message and sets
     * duplicateFound; otherwise it inserts or updates. An empty name shows an error.
     */
    private void saveMedicine() {
        AppUtils.hideKeyboard(getActivity(), rootView);
        newMedicine = new Medicine("en_GB");
        newMedicine.name = medicineNameEdit.getText().toString().trim();
        newMedicine.dose = dosingEdit.getText().toString().trim();
        newMedicine.notes = "";

        if (isDuplicate(newMedicine)) {
            DialogHelper.showMessage(getActivity(), "", getResources()
                    .getString(R.string.this_medications_already_exists));
            duplicateFound = true;
        } else {
            // The name is already trimmed, so a name of only spaces counts as empty.
            if (!TextUtils.isEmpty(newMedicine.name) && newMedicine.name.length() > 0) {
                if (getArguments() != null) {
                    isUpdating = getArguments().getBoolean("is_medicine_to_update");
                }
                if (!isUpdating) {
                    // The returned row id is stored on the medicine, cast to int, and the medicine
                    // becomes the intake's measurement.
                    long savedMedicineId = HeadacheDatabase.getInstance(getActivity()).insertMedicine(newMedicine);
                    newMedicine.id = (int) savedMedicineId;
                    intake.measurement = newMedicine;
                } else {
                    // When updating, it writes the changes and leaves this screen by popping the
                    // back stack.
                    HeadacheDatabase.getInstance(getActivity()).updateMedicine(newMedicine);
                    getFragmentManager().popBackStack();
                }
            } else {
                showError(getActivity().getResources().getString(R.string.enter_medication_name));
            }
        }
    }

    /**
     * Flags PainDetailsFragment that the medication changed. A new intake pops this screen and
     * opens MedicationListFragment with the intake under "MEDICINE_INTAKE". An edited intake is
     * returned instead.
     */
    private void finishWithIntake() {
        PainDetailsFragment.medicationUpdated = true;
        if (!editingIntake) {
            getFragmentManager().popBackStack();
            Fragment medList = new MedicationListFragment();
            FragmentTransaction ft = hostActivity.getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.fragmentMain, medList);
            Bundle args = new Bundle();
            args.putSerializable("MEDICINE_INTAKE", intake);
            medList.setArguments(args);
            ft.addToBackStack(null);
            ft.commit();
            // Relies on app having been set in onClick before this call.
            app.setRemindersOn(false);
        } else {
            // Returns the edited intake to the target fragment with RESULT_OK, then leaves this
            // screen.
            Intent intent = new Intent();
            intent.putExtra("MEDICINE_INTAKE", intake);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                    intent);
            getFragmentManager().popBackStack();
            timeTakenLayout.setEnabled(true);
        }
    }

    /**
     * Asks for confirmation. On OK it deletes each selected medicine by id, appends them to
     * HomeActivity's dbItems, clears the selection and rebuilds the rows.
     */
    private void confirmDelete() {
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        };
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                for (int i = 0; i < selectedMedicines.size(); i++) {
                    HeadacheDatabase.getInstance(getActivity()).deleteMedicine(
                            selectedMedicines.get(i).id);
                }
                removedMedicines.addAll(selectedMedicines);
                if (removedMedicines.size() > 0) {
                    ((HomeActivity) getActivity()).dbItems.addAll(removedMedicines);
                    removedMedicines.clear();
                }
                selectedMedicines.clear();
                hasSelection = false;
                deleteItem.setVisible(false);
                // The rebuild runs after the deletes so the rows and their position ids match the
                // database again.
                refreshMedicineList();
                dialog.cancel();
                updateButtons();
            }

        };
        DialogHelper.showChoice(getActivity(),
                getResources().getString(R.string.delete_medication),
                getResources().getString(R.string.delete_msg),
                getResources().getString(R.string.cancel),
                noListener,
                getResources().getString(R.string.ok),
                yesListener
        );
    }

    /**
     * Shows/Hides the save menu item or the add button depending on the status of data filled.
     */
    private void updateButtons() {

        // Settings mode: the save icon needs a non-empty dose and name and no ticked rows.
        if (fromSettingsScreen) {
            boolean showSaveIcon = dosingEdit.getText().toString().length() > 0
                    && medicineNameEdit.getText().length() > 0 && !hasSelection;
            saveItem.setVisible(showSaveIcon);
        } else {
            // Intake mode: normally needs dose, name and taken-at time. A stored medicine with an
            // empty dose still passes, because its strength row is GONE and only name and time are
            // required.
            boolean isAddButtonEnabled = dosingEdit.getText().toString().length() > 0
                    && medicineNameEdit.getText().length() > 0
                    && takenAtText.getText().length() > 0;
            if (!isAddButtonEnabled
                    && (medicineNameEdit.getText().length() > 0
                            && takenAtText.getText().length() > 0
                            && medicineStrengthLayout.getVisibility() == View.GONE)) {
                isAddButtonEnabled = true;
            }
            if (isAddButtonEnabled) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the bundle arguments and fills in the views when an existing
     * medication intake is edited.
     */
    private void loadArguments() {

        // Must run after bindViews, since it changes the add button, time row and name field.
        if (getArguments() != null) {
            editingIntake = getArguments().getBoolean(
                    "is_medication_time_taken_to_update");
            if (editingIntake) {
                intake = (Episode) getArguments().getSerializable(
                        "medication_intake_to_update");
                addButton.setText(getResources().getString(R.string.button_update_medication));
                timeTakenLayout.setVisibility(View.VISIBLE);
                medicineNameEdit.setEnabled(false);
            }
        }
        // Shows the existing taken-at time when the intake already has one.
        if (intake.timestamp != null) {
            takenAtText.setText(AppUtils.formatDateTime(intake.timestamp));
        }
        medicationLayout.setOnClickListener(this);
        // The name field shows "name, dose", or only the name when the dose is null or empty.
        if (null != intake && null != intake.measurement) {
            if (null != intake.measurement.dose && !intake.measurement.dose.isEmpty()) {
                String name = intake.measurement.name + ", " + intake.measurement.dose;
                medicineNameEdit.setText(name);
            } else {
                medicineNameEdit.setText((intake.measurement.name));
            }
        }
    }

    /**
     * Show error.
     *
     * @param message the message
     */
    private void showError(String message) {
        // Shows message in a deferred dialog whose single OK button dismisses it.
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        };
        DialogHelper dh = new DialogHelper(getActivity());
        dh.setYesLabel(getResources().getString(R.string.ok));
        dh.showDialogDeferred(okListener, message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The inflater is kept for building rows in refreshMedicineList.
        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_add_new_medication, container, false);
        getActivity().setTitle(getString(R.string.title_add_medication));
        ((HomeActivity) getActivity()).updateMenuItems(this);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        bindViews();
        loadArguments();
        refreshMedicineList();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The host is kept for the list transaction in finishWithIntake; it stays null for hosts
        // that are not a FragmentActivity.
        if (context instanceof FragmentActivity) {
            hostActivity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The flag is read before any views exist, because view binding, row layout and the menu
        // all depend on it.
        if (getArguments() != null) {
            fromSettingsScreen = getArguments().getBoolean("from_settings_screen");
        }
        if (fromSettingsScreen) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu and its two items exist only in settings mode.
        if (fromSettingsScreen) {
            inflater.inflate(R.menu.menu_add_medication, menu);
            deleteItem = menu.findItem(R.id.action_delete);
            saveItem = menu.findItem(R.id.action_save);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Saves, rebuilds the rows and clears both fields; clearing fires the watchers, which hide
        // the save icon again.
        if (id == R.id.action_save) {
            saveMedicine();
            refreshMedicineList();
            medicineNameEdit.setText("");
            dosingEdit.setText("");
            return true;
        } else if (id == R.id.action_delete) {
            // Delete falls through to the superclass call after opening the confirmation dialog.
            confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add) {
            // Checks the name first, then the time, showing a message for the first one that is
            // empty.
            if (TextUtils.isEmpty(medicineNameEdit.getText().toString().trim())) {
                DialogHelper.showMessage(getActivity(), "", getActivity().getResources().getString(
                        R.string.select_the_medication));
            } else if (TextUtils.isEmpty(takenAtText.getText().toString().trim())) {
                DialogHelper.showMessage(getActivity(), "", getActivity().getResources().getString(
                        R.string.select_medication_taken_time));
            } else {
                duplicateFound = false;

                AnalyticsApplication.getInstance().sendEvent(
                        getResources().getString(R.string.add_medication_event_category),
                        getResources().getString(R.string.add_medication_event_action),
                        getResources().getString(R.string.add_medication_event_label));

                app = ((MigraineApp) getActivity().getApplication());
                // Both dates go through the same formatter, so they compare at the precision the
                // taken-at text shows. The selected time must equal or follow the app's last date.
                Date lastDate = AppUtils.parseDateTime(AppUtils.formatDateTime(app.getLastDate()));
                Date selectedDate = AppUtils.parseDateTime(takenAtText.getText().toString());
                if (lastDate.before(selectedDate) || lastDate.equals(selectedDate)) {
                    intake.timestamp = selectedDate;
                    // An editable name was typed by hand, so it is saved as a new medicine first.
                    // A locked name means a stored medicine was picked or an intake is being
                    // edited.
                    if (medicineNameEdit.isEnabled()) {
                        saveMedicine();
                    }
                    if (!duplicateFound) {
                        finishWithIntake();
                    }
                } else {
                    DialogHelper.showMessage(getActivity(), null, getResources().getString(
                            R.string.alert_medication_intake_date_error));
                }
            }
        } else if (id == R.id.timeTakenLayout) {
            showDateTimePicker();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the fields fires their watchers, so updateButtons runs again.
        dosingEdit.setText("");
        medicineNameEdit.setText("");
    }
}

/*
 * Shows the medication intakes of one entry as rows with checkboxes, and keeps the list in step
 * with the app's shared entries. onCreateView builds the list in one of three ways: from the app's
 * entries, from the database by "headacheId", or by adding an intake passed in "MEDICINE_INTAKE".
 * It also drops intakes that match medicines the home activity has collected. Tapping a row opens
 * AddMedicationFragment to edit a clone of that intake; the edited intake comes back through
 * onActivityResult and replaces the entry at the tapped index. Checking boxes builds a selection
 * that turns on selection mode for the menu and that removeSelected deletes. On BACK the list goes
 * to the target fragment or to the app.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.model.EpisodeList;
import com.pelletix.us.migraineediary.model.Medicine;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MedicationListFragment extends Fragment {

    /**
     * Holds the very Episode objects stored as checkbox tags, in the order they were checked.
     */
    private final ArrayList<Episode> selectedMedications = new ArrayList<>();
    /**
     * Scratch list, refilled by removeSelected and removeMatchingFromHome before their removal
     * pass.
     */
    private final ArrayList<Episode> duplicates = new ArrayList<>();
    private ArrayList<Episode> medications;
    private LayoutInflater layoutInflater;
    private LinearLayout medicationListLayout;
    private HeadacheDatabase medicationDb;
    /**
     * Index of the row last tapped for editing; -1 means none, so an update result is then
     * ignored.
     */
    private int selectedIndex = -1;
    /**
     * Set once a result has arrived, so onCreateView does not add the argument intake a second
     * time.
     */
    private boolean resultReceived;
    private MigraineApp app;
    private boolean selectionMode;

    private static final int REQUEST_MEDICATION_INTAKE = 1;
    private static final int REQUEST_UPDATE_MEDICATION = 2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutInflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_medication_list, container, false);

        app = (MigraineApp) getActivity().getApplication();
        medications = app.getEntries();

        getActivity().setTitle(getString(R.string.title_medication));
        ((HomeActivity) getActivity()).updateMenuItems(this);

        medicationDb = HeadacheDatabase.getInstance(getActivity());
        medicationListLayout = (LinearLayout) rootView.findViewById(R.id.medication_list_ayout);

        // An empty argument bundle counts as no arguments. The bundle is cleared below, so when
        // the view is rebuilt after a return from the back stack this branch is skipped.
        if (getArguments() != null && getArguments().size() > 0) {
            if (getArguments().getSerializable("MEDICINE_INTAKE") == null) {
                // The database is read only when the app holds no entry list, so unsaved changes
                // in the app's list are kept.
                if (medications == null) {
                    medications = new ArrayList<>();
                    ArrayList<Episode> dbEntries = (ArrayList<Episode>) medicationDb.getMedicineIntakes(getArguments().getInt("headacheId"));

                    if (dbEntries != null)
                        medications.addAll(dbEntries);
                }
            } else {
                Episode medication = (Episode) getArguments().getSerializable("MEDICINE_INTAKE");
                // The passed intake is added only if no result has arrived yet and the app's
                // reminders flag is off. AddMedicationFragment2.saveIntake clears that flag when
                // it pushes this fragment.
                if (!resultReceived && !app.isRemindersOn()) {
                    addMedication(medication);
                    app.setRemindersOn(false);
                }
                removeMatchingFromHome();
            }
        } else {
            if (medications != null && medications.size() > 0)
                removeMatchingFromHome();
        }

        if (getArguments() != null)
            getArguments().clear();

        // The selection is emptied before the list is drawn, so the menu starts outside selection
        // mode.
        selectedMedications.clear();
        showMedications(medications);
        selectedMedications.clear();

        updateSelectionState();

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Returns false after handing the list over, so the activity still handles BACK;
                // only closing an open drawer consumes the key.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // If the release button was the BACK button
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (((HomeActivity) getActivity()).isDrawerOpen()) {
                            ((HomeActivity) getActivity()).closeDrawer();
                            return true;
                        } else {
                            setSelectionMode(false);
                            ((HomeActivity) getActivity()).updateMenuItems(MedicationListFragment.this);
                            clearCheckboxes();

                            // The list is wrapped in an EpisodeList. It goes to the target
                            // fragment under its request code, or, with no target, is stored as
                            // the app's entries.
                            if (medications != null) {
                                Intent data = new Intent();
                                data.putExtra("MEDICATION_LIST", new EpisodeList(medications));

                                if (getTargetFragment() != null)
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                                else
                                    app.setEntries(medications);
                            }

                            return false;
                        }
                    }
                }

                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 adds a new intake and re-sorts the list. Code 2 replaces the entry at
        // selectedIndex with the edited one. Both set resultReceived.
        if (requestCode == REQUEST_MEDICATION_INTAKE && resultCode == Activity.RESULT_OK) {
            resultReceived = true;
            if (data != null) {
                Episode medication = (Episode) data.getSerializableExtra("MEDICINE_INTAKE");
                addMedication(medication);
            }
        } else if (requestCode == REQUEST_UPDATE_MEDICATION && resultCode == Activity.RESULT_OK) {
            resultReceived = true;
            Episode medication = (Episode) data.getSerializableExtra("MEDICINE_INTAKE");
            if (selectedIndex != -1)
                medications.set(selectedIndex, medication);
        }
    }

    /**
     * Remove the selected medication intakes from the list...
     */
    public void removeSelected() {
        duplicates.clear();
        // Every pair is compared by name and dose, case-insensitively, and by timestamp reference.
        // Because the selected entries are the list's own objects, each selected intake matches at
        // least itself.
        for (int i = 0; i < medications.size(); i++) {
            for (int j = 0; j < selectedMedications.size(); j++) {
                boolean medicationEqual = medications.get(i).measurement.name.equalsIgnoreCase(selectedMedications.get(j).measurement.name);
                boolean doseEqual = medications.get(i).measurement.dose.equalsIgnoreCase(selectedMedications.get(j).measurement.dose);
                boolean dateEqual = medications.get(i).timestamp == selectedMedications.get(j).timestamp;

                if (medicationEqual && doseEqual && dateEqual) {
                    duplicates.add(medications.get(i));
                }
            }
        }

        for (int i = 0; i < duplicates.size(); i++) {
            medications.remove(duplicates.get(i));
        }

        selectedMedications.clear();
        showMedications(medications);
        updateSelectionState();
    }

    /**
     * Whether the user is currently doing a multi-item-selection...
     */
    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Add the new medication intake to be displayed...
     */
    private void addMedication(Episode newEntry) {
        // A missing list is created here, so the first intake can be added before any list exists.
        if (medications == null) {
            medications = new ArrayList<>();
        }

        // The medication list should always be in
        // descending (latest entries go up) order
        medications.add(newEntry);
        // Sorts newest first; every entry needs a non-null timestamp. For example, intakes at
        // 09:00 and 10:00 end up as 10:00, then 09:00.
        Collections.sort(medications, new Comparator<Episode>() {
            @Override
            public int compare(Episode entry1, Episode entry2) {
                return entry2.timestamp.compareTo(entry1.timestamp);
            }
        });

        selectedMedications.clear();
        showMedications(medications);
        updateSelectionState();

    }

    /**
     * Show the list of medications...
     */
    private void showMedications(ArrayList<Episode> medications) {
        if (medications != null) {
            // The rows are rebuilt from scratch on every call, and the list is stored back into
            // the app as its entries.
            medicationListLayout.removeAllViews();
            app.setEntries(medications);

            for (int i = 0; i < medications.size(); i++) {
                // Set only inside the loop, so an empty list leaves the layout's visibility as it
                // was.
                medicationListLayout.setVisibility(View.VISIBLE);
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.item_medication_list, null);
                Episode medication = medications.get(i);
                if (medication != null) {
                    TextView txtMedicationName = (TextView) layout.findViewById(R.id.medication_name_text);
                    TextView txtTimeDose = (TextView) layout.findViewById(R.id.time_dose);
                    CheckBox chkSelect = (CheckBox) layout.findViewById(R.id.chk_medication);

                    // Medication name
                    if (medication.measurement != null) {

                        // dose
                        if (TextUtils.isEmpty(medication.measurement.dose) || medication.measurement.dose.trim().length() <= 0) {
                            txtMedicationName.setText(medication.measurement.name);
                        } else {
                            String medicineName = medication.measurement.name + ", " + medication.measurement.dose;
                            txtMedicationName.setText(medicineName);
                        }

                        // time

                        txtTimeDose.setText(AppUtils.formatDateWithNewline(medication.timestamp));
                    }

                    // The row id is the list index, which itemClickListener uses as the position.
                    // Null entries get no row but do not shift the ids of later rows.
                    layout.setId(i);
                    chkSelect.setTag(medication);
                    chkSelect.setOnClickListener(checkBoxListener);
                    layout.setOnClickListener(itemClickListener);
                    medicationListLayout.addView(layout);
                }
            }
        }
    }

    /**
     * Indicates whether the user is doing a multi-item selection...
     */
    private void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
    }

    /**
     * Remove the intakes that match the medicines collected in the home activity...
     */
    private void removeMatchingFromHome() {
        duplicates.clear();
        ArrayList<Medicine> dbEntries = ((HomeActivity) getActivity()).dbItems;
        // Marks an intake in two cases. If the home item's medicine is gone from the database, the
        // intake is marked when its measurement id equals the item's id. If the medicine exists,
        // the intake is marked only when the stored name or dose differs from the home item and
        // the intake's name and dose both equal the item's.
        for (int i = 0; i < medications.size(); i++) {
            for (int j = 0; j < dbEntries.size(); j++) {
                if (!medicationDb.medicineExists(dbEntries.get(j).id)) {
                    if (medications.get(i).measurement.id != dbEntries.get(j).id)
                        continue;
                } else {
                    Medicine medicineInfo = medicationDb.getMedicineById(dbEntries.get(j).id);
                    if (medicineInfo.name.equalsIgnoreCase(dbEntries.get(j).name)
                            && medicineInfo.dose.equalsIgnoreCase(dbEntries.get(j).dose)
                            || !medications.get(i).measurement.name.equalsIgnoreCase(dbEntries.get(j).name)
                            || !medications.get(i).measurement.dose.equalsIgnoreCase(dbEntries.get(j).dose))
                        continue;
                }

                duplicates.add(medications.get(i));
            }
        }

        for (int i = 0; i < duplicates.size(); i++) {
            medications.remove(duplicates.get(i));
        }

        ((HomeActivity) getActivity()).dbItems.clear();
    }

    /**
     * Update the action bar menu items...
     */
    private void updateSelectionState() {
        // Selection mode is on exactly when at least one checkbox is checked; the menu is
        // refreshed to match.
        setSelectionMode(selectedMedications.size() > 0);
        ((HomeActivity) getActivity()).updateMenuItems(this);
    }

    /**
     * Unselect... Uncheck items in list...
     */
    public void clearCheckboxes() {
        for (int i = 0; i < medicationListLayout.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) medicationListLayout.getChildAt(i);
            // Assumes each row's checkbox is its first child, as laid out by item_medication_list.
            CheckBox checkbox = (CheckBox) layout.getChildAt(0);
            checkbox.setChecked(false);
        }
    }

    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View layout) {
            int position = layout.getId();
            selectedIndex = position;

            clearCheckboxes();

            AddMedicationFragment fragment = new AddMedicationFragment();
            fragment.setTargetFragment(MedicationListFragment.this, REQUEST_UPDATE_MEDICATION);
            Bundle args = new Bundle();
            args.putBoolean("is_medication_time_taken_to_update", true);

            try {
                // A clone is passed, so edits made in the edit screen do not touch the list entry
                // unless the result returns with code 2. If cloning fails, the error is logged and
                // the edit screen does not open.
                args.putSerializable("medication_intake_to_update", (Episode) medications.get(position).clone());
                fragment.setArguments(args);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                ft.replace(R.id.fragmentMain, fragment);
                ft.commit();
            } catch (CloneNotSupportedException e) {
                Logger.logDebug(e.getMessage());
            }
        }
    };

    /**
     * Click listener of checkboxes...
     */
    private final OnClickListener checkBoxListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isSelected = ((CheckBox) v).isChecked();

            // Checking adds the row's tagged Episode to the selection and unchecking removes it,
            // then the selection mode and menu are updated.
            if (isSelected) {
                selectedMedications.add((Episode) v.getTag());
            } else {
                selectedMedications.remove((Episode) v.getTag());
            }

            // update...
            updateSelectionState();
        }
    };
}

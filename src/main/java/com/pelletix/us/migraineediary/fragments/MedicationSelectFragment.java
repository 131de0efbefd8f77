/*
 * Shows the default medicines from the database as rows, each with a checkbox, and serves two
 * flows chosen by the from_settings_screen argument. In the picking flow, tapping a row reloads
 * that medicine, puts it into the intake episode and returns it to the target fragment through
 * onActivityResult. In the settings flow, tapping a row opens MedicationFragment to edit that
 * medicine. Checking boxes fills checkedMedicines, which drives the selecting flag that
 * HomeActivity reads when asked to refresh its menu; confirmDelete deletes the checked medicines
 * after a confirmation dialog and rebuilds the list.
 */
package com.pelletix.us.migraineediary.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.model.Medicine;
import com.pelletix.us.migraineediary.reminder.DialogHelper;

import java.util.ArrayList;

/**
 * Fragment to display a list of medications and allows user to select a
 * medication from them and pass it to the caller
 */
@SuppressLint("ValidFragment")
public class MedicationSelectFragment extends Fragment {
    private LinearLayout medicineList;
    /**
     * Read from the arguments in onCreateView; it decides which branch a row click takes.
     */
    public boolean fromSettings;
    private ArrayList<Medicine> medicines;
    /**
     * Mirrors the checked boxes; it is cleared after the list is rebuilt, on back key-up, after a
     * delete and by clearChecks.
     */
    private final ArrayList<Medicine> checkedMedicines = new ArrayList<>();
    /**
     * Staging list only: each place that fills it also moves its contents into
     * HomeActivity.dbItems and empties it in the same step.
     */
    private final ArrayList<Medicine> pendingDeletes = new ArrayList<>();
    private HeadacheDatabase medicineDao;
    private LayoutInflater inflater;
    private MigraineApp app;
    /**
     * Replaced in onCreateView by the Episode under the "medicine" argument; that object is filled
     * and returned on a pick.
     */
    private Episode intake = new Episode();
    private boolean selecting = false;

    private final View.OnClickListener medicineClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!fromSettings) {
                // The row tag holds the medicine's database id (set in populateList), so the
                // medicine is reloaded by id rather than taken from the list.
                intake.measurement = medicineDao.getMedicineById((Integer) v.getTag());
                Intent result = new Intent();
                result.putExtra("MedicineIntake", intake);

                // The result goes straight to the target fragment's onActivityResult with its
                // registered request code, so the caller must have set a target fragment.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
                getFragmentManager().popBackStack();
            } else {

                // The row's view id is its index in medicines; e.g. the third row has id 2, so
                // medicines.get(2) is the one edited.
                int position = v.getId();
                clearChecks();
                MedicationFragment fragment = new MedicationFragment();
                fragment.setTargetFragment(MedicationSelectFragment.this, 1);
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_medicine_to_update", true);
                bundle.putBoolean("from_settings_screen", true);
                bundle.putSerializable("medicine_to_update", medicines.get(position));

                fragment.setArguments(bundle);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                ft.replace(R.id.fragmentMain, fragment);
                ft.commit();

            }

        }
    };

    private void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    private void refreshSelection() {
        // Selecting is true while at least one box is checked; HomeActivity is told to refresh its
        // menu each time and can query isSelecting.
        setSelecting(checkedMedicines.size() > 0);
        ((HomeActivity) getActivity()).updateMenuItems(this);
    }


    private final View.OnClickListener checkBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CheckBox cb = (CheckBox) v;
            // The checkbox tag is the row index, unlike the row tag, which is the database id.
            int position = (Integer) v.getTag();
            if (cb.isChecked()) {
                checkedMedicines.add(medicines.get(position));
            } else {
                // Removes the same Medicine object that was added when the box was checked.
                checkedMedicines.remove(medicines.get(position));
            }
            refreshSelection();
        }
    };

    private void populateList() {
        // Rows are rebuilt from scratch, so medicines and row indices match the latest database
        // result.
        medicineList.removeAllViews();
        medicines = (ArrayList<Medicine>) medicineDao.getDefaultMedicines();
        for (int i = 0; i < medicines.size(); i++) {
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_select_medicine, null);
            CheckBox cbMedicine = (CheckBox) layout.findViewById(R.id.chk_medicine);
            TextView tvMedicineName = (TextView) layout.findViewById(R.id.medication_name);
            // The label is the name alone when dose is null, empty or only blanks; otherwise it is
            // "name, dose", e.g. a dose of "50 mg" is shown after the name and ", ".
            tvMedicineName.setText(TextUtils.isEmpty(medicines.get(i).dose) ||
                    medicines.get(i).dose.trim().length() <= 0 ? medicines.get(i).name :
                    medicines.get(i).name + ", " + medicines.get(i).dose);
            // The row id is the index, the row tag is the database id and the checkbox tag is the
            // index; both click listeners rely on this mapping.
            layout.setId(i);
            layout.setTag(medicines.get(i).id);
            layout.setOnClickListener(medicineClickListener);
            cbMedicine.setTag(i);
            cbMedicine.setOnClickListener(checkBoxListener);

            medicineList.addView(layout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;

        View v = inflater.inflate(R.layout.fragment_select_medication,
                container, false);
        app = (MigraineApp) getActivity().getApplication();
        getActivity().setTitle(getString(R.string.title_select_medication));
        medicineList = (LinearLayout) v.findViewById(R.id.select_medicine_layout);
        fromSettings = getArguments().getBoolean("from_settings_screen");
        medicineDao = HeadacheDatabase.getInstance(getActivity());
        // The root view takes focus so it receives key events for the back-key handler below.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        refreshSelection();
        ((HomeActivity) getActivity()).updateMenuItems(this);
        if (getArguments() != null) {
            intake = (Episode) getArguments().getSerializable("medicine");
        }
        populateList();
        // Drops checks left over from an earlier view of this fragment, since the new rows are
        // built unchecked.
        checkedMedicines.clear();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only Back key-up is handled; it returns true only when it closed the drawer, so
                // otherwise the back press goes on as normal.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    boolean rval = false;

                    if (((HomeActivity) getActivity()).isDrawerOpen()) {
                        ((HomeActivity) getActivity()).closeDrawer();
                        rval = true;
                    }

                    if (pendingDeletes.size() > 0) {
                        ((HomeActivity) getActivity()).dbItems.addAll(pendingDeletes);
                        pendingDeletes.clear();
                    }

                    checkedMedicines.clear();
                    refreshSelection();
                    return rval;
                }
                return false;
            }
        });
        return v;
    }

    public void confirmDelete() {
        DialogHelper.showChoice(getActivity(), getString(R.string.delete_medication), getString(R.string.delete_msg), getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each checked medicine is deleted by id one at a time, then the deleted items are
                // handed to HomeActivity.dbItems.
                for (int i = 0; i < checkedMedicines.size(); i++) {
                    HeadacheDatabase.getInstance(getActivity()).deleteMedicine(checkedMedicines.get(i).id);
                }
                pendingDeletes.addAll(checkedMedicines);

                if (pendingDeletes.size() > 0) {
                    ((HomeActivity) getActivity()).dbItems.addAll(pendingDeletes);
                    pendingDeletes.clear();
                }

                checkedMedicines.clear();
                populateList();
                refreshSelection();
                dialog.cancel();
                // Every confirmed delete ends with setDiaryLocked(true) on the app.
                app.setDiaryLocked(true);
            }
        });

    }


    public boolean isSelecting() {
        return selecting;
    }

    public void clearChecks() {
        for (int i = 0; i < medicineList.getChildCount(); i++) {
            // Assumes the checkbox is the first child of each row layout.
            CheckBox cbMedicine = (CheckBox) ((ViewGroup) medicineList.getChildAt(i)).getChildAt(0);
            cbMedicine.setChecked(false);
            // When the list has no rows the loop body never runs, so checkedMedicines is left as
            // it is.
            checkedMedicines.clear();
        }
    }
}

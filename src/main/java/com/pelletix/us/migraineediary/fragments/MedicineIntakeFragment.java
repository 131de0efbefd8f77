/*
 * Lets the user add, edit and delete medicine intakes of the app's current diary entry.
 * onCreateView reads the mode from the arguments and adds the matching button block. It then lists
 * the database's default medicines and, below them, the entry's existing intakes as
 * row-and-divider pairs. Tapping a medicine opens DosageSelectFragment with a new Episode under
 * mode 101, tapping an intake opens it with that Episode under mode 102, and the delete icon
 * removes the intake after confirmation. Forward navigation replaces fragmentMain and is added to
 * the back stack, while the finish button of mode 43 pops back instead.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.model.Medicine;
import com.pelletix.us.migraineediary.reminder.DateUtils;
import com.pelletix.us.migraineediary.reminder.RegistrationLayouts;

import java.util.List;

public class MedicineIntakeFragment extends Fragment {

    /**
     * Read from the "arg_fragment_config" argument. It stays 0 when there are no arguments, and
     * setupButtons then adds no buttons.
     */
    private int mode;
    private MigraineApp app;
    /**
     * Holds one row and one divider per intake, in the order of the entry's episodes list;
     * confirmDelete relies on that order to find a row by its index.
     */
    private LinearLayout intakeLayout;
    private HeadacheDatabase intakeRepository;

    private void hideIntakeLayout() {
        intakeLayout.setVisibility(View.GONE);
    }

    /**
     * The view must be a ScrollView whose first child is a LinearLayout, and the button block is
     * appended to the end of that child. Mode 41 gets three buttons and mode 43 two; any other
     * mode gets none.
     */
    private void setupButtons(View v) {
        LinearLayout rootContainer = (LinearLayout) ((ScrollView) v).getChildAt(0);
        RegistrationLayouts layouts = new RegistrationLayouts(getActivity());
        View buttonsBlock = null;
        switch (mode) {
            case 41:
                // Raises the entry's marker to at least 1 and never lowers it.
                if (1 > app.getCurrentEntry().marker)
                    app.getCurrentEntry().marker = 1;
                buttonsBlock = layouts.threeButtonsView();
                buttonsBlock.findViewById(R.id.saveAndContinueButton).
                        setOnClickListener(onSaveAndContinueClick);
                buttonsBlock.findViewById(R.id.notifyMeLaterButton).
                        setOnClickListener(new RegistrationLayouts.SaveClickListener((HomeActivity) getActivity(), app
                                .getCurrentEntry()));
                Button addOwnButton = (Button) buttonsBlock.findViewById(R.id.addOwnItemButton);
                addOwnButton.setText(R.string.btn_add_own_medicine);
                addOwnButton.setOnClickListener(onAddOwnItemClick);
                break;
            case 43:
                // In mode 43 the continue button only pops back, and the saveAndFinish button is
                // relabelled and reused to add an own medicine.
                buttonsBlock = layouts.twoButtonsView();
                buttonsBlock.findViewById(R.id.saveAndContinueButton).
                        setOnClickListener(onFinishClick);
                Button addOwnBtn = (Button) buttonsBlock.findViewById(R.id.saveAndFinishButton);
                addOwnBtn.setText(R.string.btn_add_own_medicine);
                addOwnBtn.setOnClickListener(onAddOwnItemClick);
                break;
            default:
                // nothing
        }
        if (buttonsBlock != null)
            rootContainer.addView(buttonsBlock);
    }

    /**
     * Hides the intake section once the current entry has no episodes; nothing here makes it
     * visible again.
     */
    private void updateEmptyState() {
        DiaryEntry entry = app.getCurrentEntry();
        List<Episode> episodes = entry.episodes;
        if (episodes == null || episodes.size() == 0)
            hideIntakeLayout();
    }

    private void confirmDelete(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DiaryEntry entry = app.getCurrentEntry();
                // The episode is removed and the entry saved before the views are touched, so the
                // stored entry and the rows stay in step.
                entry.episodes.remove(index);
                app.saveEntry(entry);
                // Row 2·index is the intake and 2·index+1 its divider. After the first removal the
                // divider moves down to 2·index, so the same position is removed twice. Example:
                // deleting the second intake, index 1, removes views 2 and 3.
                intakeLayout.removeViewAt(index * 2);
                intakeLayout.removeViewAt(index * 2);
                updateEmptyState();
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setMessage(getString(R.string.are_you_sure));
        builder.create().show();
    }

    /**
     * The tag is the medicine id set in onCreateView, and the new Episode gets that medicine as
     * its measurement.
     */
    private final View.OnClickListener onMedicineClick = new View.OnClickListener() {
        public void onClick(View v) {
            Episode intake = new Episode();
            intake.measurement = intakeRepository.getMedicineById(((Integer)v.getTag()));
            Bundle args = new Bundle();
            args.putSerializable("KEY_INTAKE", intake);
            args.putInt("KEY_MODE", 101);
            DosageSelectFragment selectIntakeFragment = new DosageSelectFragment();
            selectIntakeFragment.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragmentMain, selectIntakeFragment).
                    addToBackStack(null).
                    commit();
        }
    };

    /**
     * Passes the existing Episode under mode 102, whereas a new one goes under 101.
     */
    private final View.OnClickListener onIntakeEditClick = new View.OnClickListener() {
        public void onClick(View v) {
            Episode intake = (Episode) v.getTag();
            Bundle args = new Bundle();
            args.putSerializable("KEY_INTAKE", intake);
            args.putInt("KEY_MODE", 102);
            DosageSelectFragment selectIntakeFragment = new DosageSelectFragment();
            selectIntakeFragment.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragmentMain, selectIntakeFragment).
                    addToBackStack(null).
                    commit();
        }
    };

    /**
     * Continues to OtherTreatmentFragment configured with 41.
     */
    private final View.OnClickListener onSaveAndContinueClick = new View.OnClickListener() {
        public void onClick(View v) {
            getActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragmentMain, RegistrationLayouts.setFragmentConfig(new OtherTreatmentFragment(), 41)).
                    addToBackStack(null).
                    commit();
        }
    };

    private final View.OnClickListener onFinishClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    };

    private final View.OnClickListener onAddOwnItemClick = new View.OnClickListener() {
        public void onClick(View v) {
            getActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragmentMain, new MedicationListFragment()).
                    addToBackStack(null).
                    commit();
        }
    };

    /**
     * Reads the tag of the icon's parent, which must be the row tagged with its Episode. The
     * position of that Episode in episodes is the index confirmDelete removes, both from the entry
     * and from intakeLayout.
     */
    private final View.OnClickListener onDeleteClick = new View.OnClickListener() {
        public void onClick(View v) {
            Episode intake = (Episode) ((View) v.getParent()).getTag();
            int index = app.getCurrentEntry().episodes.indexOf(intake);
            confirmDelete(index);
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.title_medicine_intake));
        View result = layoutInflater.inflate(R.layout.fragment_medicine_intake, container, false);
        if (getArguments() != null)
            mode = getArguments().getInt("arg_fragment_config");
        app = (MigraineApp) getActivity().getApplication();
        intakeRepository = HeadacheDatabase.getInstance(getActivity());
        setupButtons(result);
        LinearLayout medicineLayout = (LinearLayout) result.findViewById(R.id.medicine_layout);
        intakeLayout = (LinearLayout) result.findViewById(R.id.intake_layout);
        View button;
        View divider;
        TextView textView;
        List<Medicine> brands = intakeRepository.getDefaultMedicines();
        List<Episode> intakes = app.getCurrentEntry().episodes;
        for (Medicine medicine : brands) {
            button = layoutInflater.inflate(R.layout.list_item_medicine, null);
            textView = (TextView) button.findViewById(R.id.medicineListItemBrandName);
            textView.setText(medicine.toString());
            button.setOnClickListener(onMedicineClick);
            // Each default medicine gets a row tagged with its id, followed by a divider.
            button.setTag(medicine.id);
            medicineLayout.addView(button);
            divider = layoutInflater.inflate(R.layout.divider, null);
            medicineLayout.addView(divider);
        }
        // If the entry already has intakes, list them
        if (intakes != null && intakes.size() > 0) {
            for (Episode intake : intakes) {
                button = layoutInflater.inflate(R.layout.list_item_medicine, null);
                ImageView image = (ImageView) button.findViewById(R.id.medicineItemButton);
                // Existing intakes reuse the medicine row layout. The icon becomes the delete
                // control, and the row shows the episode's intensity and its time as HH:mm.
                image.setImageResource(R.drawable.ic_alarm);
                image.setOnClickListener(onDeleteClick);
                textView = (TextView) button.findViewById(R.id.medicineListItemBrandName);
                textView.setText(intake.measurement.toString());
                textView = (TextView) button.findViewById(R.id.medicineListItemDosage);
                textView.setText(String.valueOf(intake.intensity));
                textView = (TextView) button.findViewById(R.id.medicineListItemTime);
                textView.setText(new DateUtils().format("HH:mm", intake.timestamp));
                // This Episode tag serves onIntakeEditClick directly and onDeleteClick through the
                // icon's parent.
                button.setTag(intake);
                button.setOnClickListener(onIntakeEditClick);
                intakeLayout.addView(button);
                divider = layoutInflater.inflate(R.layout.divider, null);
                intakeLayout.addView(divider);
            }
        } else
            hideIntakeLayout();
        return result;
    }
}

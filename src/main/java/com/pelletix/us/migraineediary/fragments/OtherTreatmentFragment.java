/*
 * Lists the default other treatments from HeadacheDatabase as a multiple-choice list and records
 * the ticked ones in the medications of the DiaryEntry returned by app.getCurrentEntry().
 * restoreCheckedItems re-ticks rows already present in that list each time the view is built. The
 * arg_fragment_config argument picks the footer. 43 gives finish and add-own buttons. 41 gives
 * save-and-continue, notify-later and add-own buttons, and raises the entry's marker to at least
 * 2. Add-own opens AddItemFragment with item type 33. Save-and-continue saves the entry and moves
 * on to SymptomsFragment with the same config.
 */
package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.adapter.ChoiceItemAdapter;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Medication;
import com.pelletix.us.migraineediary.model.Symptom;
import com.pelletix.us.migraineediary.reminder.RegistrationLayouts;

import java.util.ArrayList;
import java.util.List;

public class OtherTreatmentFragment extends Fragment {

    /**
     * Set in onCreateView and saved through app.saveEntry by the finish and continue listeners.
     */
    private  DiaryEntry      entry;
    /**
     * Stays 0 without arguments, in which case setupFooterViews adds no footer.
     */
    private  int             fragmentConfig;
    private ListView listView;
    private List<Medication> treatments;
    private MigraineApp      app;

    /**
     * Matching uses Medication equality through contains; positions line up with the treatments
     * index because footer rows come after the data rows.
     */
    private void restoreCheckedItems() {
        List<Medication> checked = entry.medications;
        if (checked != null) {
            for(int i = 0; i < treatments.size(); i++) {
                if (checked.contains(treatments.get(i))) {
                    listView.setItemChecked(i, true);
                }
            }
        }
    }

    private void setupFooterViews() {
        RegistrationLayouts layouts = new RegistrationLayouts(getActivity());
        if (fragmentConfig == 43) {
            View footer = layouts.twoButtonsView();
            View finishButton = footer.findViewById(R.id.saveAndContinueButton);
            finishButton.setOnClickListener(finishListener);
            Button addOwnButton = (Button) footer.findViewById(R.id.saveAndFinishButton);
            addOwnButton.setText(R.string.btn_add_own_other_treatment);
            addOwnButton.setOnClickListener(addOwnListener);
            listView.addFooterView(footer);
        } else if (fragmentConfig == 41) {
            // The marker only moves up, so 0 or 1 becomes 2 while 3 stays 3.
            if (2 > app.getCurrentEntry().marker) {
                app.getCurrentEntry().marker = 2;
            }
            View footer = new RegistrationLayouts(getActivity()).threeButtonsView();
            listView.addFooterView(footer);
            // These buttons are looked up through the list view, so they must be searched after
            // the footer has been added to it.
            listView.findViewById(R.id.saveAndContinueButton).setOnClickListener(saveAndContinueListener);
            View button = listView.findViewById(R.id.notifyMeLaterButton);
            button.setOnClickListener(new RegistrationLayouts.SaveClickListener((HomeActivity) getActivity(), app.getCurrentEntry()));
            Button addOwnButton = (Button) listView.findViewById(R.id.addOwnItemButton);
            addOwnButton.setOnClickListener(addOwnListener);
            addOwnButton.setText(getString(R.string.btn_add_own_other_treatment));
        }
    }

    private final View.OnClickListener saveAndContinueListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.saveEntry(entry);
                    // The next screen gets the same config, so the flow keeps its mode, and the
                    // current entry's symptoms ticked, which its list mode reads.
                    final Fragment nextFragment = RegistrationLayouts.setFragmentConfig(
                            new SymptomsFragment(), fragmentConfig);
                    // An empty list is passed when the entry has no symptoms, so the key is always
                    // present for the next screen.
                    ArrayList<Integer> symptomIds = new ArrayList<>();
                    if (app.getCurrentEntry().symptoms != null) {
                        for (Symptom symptom : app.getCurrentEntry().symptoms) {
                            symptomIds.add(symptom.code);
                        }
                    }
                    nextFragment.getArguments().putIntegerArrayList("symptoms_selected_ids", symptomIds);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragmentMain, nextFragment).addToBackStack(null).commit();

                }
            };

    private final View.OnClickListener addOwnListener =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Fragment addItemFragment = new AddItemFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("arg_item_type", 33);
                    addItemFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragmentMain, addItemFragment).addToBackStack(null).commit();

                }
            };

    private final View.OnClickListener finishListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves and pops back rather than moving forward, so config 43 ends the step
                    // here.
                    app.saveEntry(entry);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            };

    private final AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // The list toggles the row's check state before this listener runs, so
                    // isItemChecked gives the new state. A tick adds the treatment, creating the
                    // list on first use, and an untick removes one matching element.
                    if (listView.isItemChecked(position)) {
                        if (entry.medications == null) {
                            entry.medications = new ArrayList<Medication>();
                        }
                        entry.medications.add(treatments.get(position));
                    } else {
                        entry.medications.remove(treatments.get(position));
                    }

                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_list, container, false);
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.title_other_treatment));
        }
        listView = (ListView) result.findViewById(R.id.listView);

        if (getArguments() != null) {
            fragmentConfig = getArguments().getInt("arg_fragment_config");
        }
        // Multiple choice must be set before restoreCheckedItems, or setItemChecked would not keep
        // several ticks.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        app = ((MigraineApp) getActivity().getApplication());
        entry = app.getCurrentEntry();
        // Footers are added before setAdapter, which older ListView versions require for
        // addFooterView.
        setupFooterViews();
        HeadacheDatabase database = HeadacheDatabase.getInstance(getActivity());
        treatments = database.getDefaultOtherTreatments();
        ListAdapter listAdapter = new ChoiceItemAdapter(getActivity(), treatments);
        listView.setAdapter(listAdapter);
        restoreCheckedItems();
        listView.setOnItemClickListener(itemClickListener);
        return result;
    }
}

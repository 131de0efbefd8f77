/*
 * Lets the user pick symptoms from the default list and manage custom ones, then returns the
 * chosen codes to the fragment that opened it. List mode shows the checkable default list, and
 * edit mode shows the add field with the system and user lists. The arguments decide which mode
 * opens first and seed the preselected codes. Selection is held on the Symptom objects themselves,
 * so each rebuild of the adapters first saves the codes into selectedIds, and populateLists
 * applies them again. Before each HomeActivity.updateMenuItems call the fragment refreshes its
 * user-symptom, empty-list and pending flags, which the public getters expose.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.adapter.TreatmentAdapter;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Symptom;
import com.pelletix.us.migraineediary.reminder.AnalyticsApplication;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class SymptomsFragment extends android.support.v4.app.Fragment implements
        CompletionCallback {

    /**
     * Inflated root view; it takes focus in list mode so that its key listener receives the back
     * key.
     */
    private View rootView;
    /**
     * Adapter over the default symptoms; collectSelectedIds reads only this adapter, so the
     * selected state of its items is what finishWithResult returns.
     */
    private TreatmentAdapter allAdapter;
    private TreatmentAdapter systemAdapter;
    /**
     * Adapter over the user-defined symptoms; deleteSelectedSymptoms acts only on its selected
     * items.
     */
    private TreatmentAdapter userAdapter;
    private EditText addEdit;
    private LinearLayout editLayout;
    private List<Symptom> systemSymptoms;
    private List<Symptom> userSymptoms;
    private boolean addPending;
    private boolean hasUserSymptomsFlag;
    private boolean userListEmptyFlag;
    /**
     * Number of codes found by the last collectSelectedIds call that reached its loop; it stays
     * unchanged when the default list is empty.
     */
    private int selectedCount = 0;
    private ListView symptomsList, systemList, userList;
    private Button addButton;
    private TextView infoText;
    /**
     * Set by any row click or by onFinished, and sent back as change_detected_value.
     */
    private boolean changeDetected = false;
    /**
     * True when opened from the settings screen: the fragment starts in edit mode with no
     * preselection, and back or cancel leave without returning a result.
     */
    private boolean fromSettings = false;
    /**
     * Codes of the selected default symptoms; seeded from the arguments in list mode and used by
     * populateLists to mark rows again after a rebuild.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<Integer>();

    private void setHasUserSymptoms(boolean value) {
        this.hasUserSymptomsFlag = value;
    }

    /**
     * Rebuilds all three adapters from the database and drops any selection held in memory, so
     * callers must save it into selectedIds first.
     */
    private void populateLists() {

        // - All Symptoms
        List<Symptom> allSymptoms = HeadacheDatabase.getInstance(getActivity()).getDefaultSymptoms();
        // Nested scan that marks each default symptom whose code is in selectedIds; with 3 saved
        // ids and 20 symptoms it makes 60 comparisons, and ids with no matching code are ignored.
        for (int i = 0; i < selectedIds.size(); i++) {
            for (int j = 0; j < allSymptoms.size(); j++) {
                if (allSymptoms.get(j).code == selectedIds.get(i)) {
                    allSymptoms.get(j).setSelected(true);
                }
            }
        }
        this.allAdapter = new TreatmentAdapter(getActivity(), this, allSymptoms, true);
        // The adapter receives the count of preselected codes as its filter level, for example 2
        // when two codes were passed in.
        this.allAdapter.setFilterLevel(selectedIds.size());
        this.symptomsList.setAdapter(this.allAdapter);

        // - System Defined
        this.systemSymptoms = HeadacheDatabase.getInstance(getActivity()).getUserSymptoms(0);
        this.systemAdapter = new TreatmentAdapter(getActivity(), this, systemSymptoms, false);
        this.systemList.setAdapter(this.systemAdapter);
        AppUtils.fitListViewToContent(this.systemList);

        // - User Defined
        this.userSymptoms = HeadacheDatabase.getInstance(getActivity()).getUserSymptoms(1);
        this.userAdapter = new TreatmentAdapter(getActivity(), this, userSymptoms, true);
        this.userList.setAdapter(this.userAdapter);
        AppUtils.fitListViewToContent(this.userList);
    }

    private void setAddPending(boolean value) {
        this.addPending = value;
    }

    private void setSelectedCount(int value) {
        this.selectedCount = value;
    }

    private void setUserListEmpty(boolean value) {
        this.userListEmptyFlag = value;
    }

    public boolean isAddPending() {
        return this.addPending;
    }

    public boolean hasUserSymptoms() {
        return this.hasUserSymptomsFlag;
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    public boolean isUserListEmpty() {
        return this.userListEmptyFlag;
    }

    public int getEditLayoutVisibility() {
        return this.editLayout.getVisibility();
    }


    /**
     * Binds the views and listeners, picks the starting mode, then builds the lists; the mode is
     * picked first so that selectedIds is already filled when populateLists marks rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        this.rootView = inflater.inflate(
                com.pelletix.us.migraineediary.R.layout.fragment_symptoms,
                container, false);

        // Root focus lets the root key listener below see back presses while the add field is not
        // focused.
        this.rootView.setFocusableInTouchMode(true);
        this.rootView.requestFocus();

        this.addButton = (Button) this.rootView.findViewById(com.pelletix.us.migraineediary.R.id.addButton);

        getActivity().setTitle(getString(R.string.title_symptoms));

        this.infoText = (TextView) this.rootView.findViewById(R.id.symptoms_info_abt_edit);

        TextView userSymptomText = (TextView) rootView.findViewById(R.id.symptoms_user_info);
        userSymptomText.setVisibility(View.GONE);

        // - get from settings or entry fragment.
        this.fromSettings = getArguments().getBoolean("from_settings_screen");

        this.symptomsList = (ListView) this.rootView.findViewById(R.id.listView);
        this.systemList = (ListView) this.rootView.findViewById(R.id.symptoms_system_defined_list);
        this.userList = (ListView) this.rootView.findViewById(R.id.symptoms_user_defined_list);
        this.addEdit = (EditText) this.rootView.findViewById(R.id.symptons_add_edit);

        addEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The add button shows only when the text has a non-blank character: "  " hides it
                // and " a " shows it.
                String str = addEdit.getText().toString();
                int length = str.trim().length();
                if (length >= 1) {
                    addButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.GONE);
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
        this.editLayout = (LinearLayout) this.rootView.findViewById(R.id.symptoms_edit_layout);

        if(fromSettings) {
            this.enterEditMode();
        }
        else {
            this.showListMode();
            // Codes chosen earlier by the caller; they are read only in list mode, so settings
            // mode starts with the empty list.
            this.selectedIds = getArguments().getIntegerArrayList("symptoms_selected_ids");
        }

        DiaryEntry entry = ((MigraineApp) getActivity().getApplication())
                .getCurrentEntry();
        if (entry == null) {
            entry = new DiaryEntry();
        }
        if (entry.symptoms == null) {
            entry.symptoms = new ArrayList<Symptom>();
        }
        addEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the add field clears the user-symptom and pending flags that a long
                // press on a user row may have set.
                if (hasFocus) {
                    setHasUserSymptoms(false);
                    clearAddPending();
                }
            }
        });

        // Back key while the add field has focus; it is handled like the root listener below,
        // except for the drawer check.
        addEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only key release is acted on, so one press runs the back logic once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            setHasUserSymptoms(false);
                            clearAddPending();
                            setUserListEmpty(false);
                            // From settings the switch falls through and false is returned,
                            // leaving the back press to default handling; otherwise back first
                            // leaves edit mode, and from list mode it returns the result.
                            if (!fromSettings) {
                                if (getEditLayoutVisibility() == View.VISIBLE) {
                                    showListMode();
                                    ((HomeActivity) getActivity())
                                            .updateMenuItems(SymptomsFragment.this);
                                    return true;
                                } else {
                                    finishWithResult();
                                    return true;
                                }
                            }
                    }
                }
                return false;
            }
        });

        this.rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // An open drawer takes the back press first, and no flag or mode
                            // changes.
                            if (((HomeActivity) getActivity()).isDrawerOpen()) {
                                ((HomeActivity) getActivity()).closeDrawer();
                                return true;
                            }
                            setHasUserSymptoms(false);
                            clearAddPending();
                            setUserListEmpty(false);
                            if (!fromSettings) {
                                if (getEditLayoutVisibility() == View.VISIBLE) {
                                    showListMode();
                                    ((HomeActivity) getActivity()).updateMenuItems(SymptomsFragment.this);
                                    return true;
                                } else {
                                    finishWithResult();
                                    return true;
                                }
                            }
                    }
                }
                return false;
            }
        });

        this.systemList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // In settings mode this replaces the system and user adapters that enterEditMode just
        // built.
        populateLists();

        // - Symptoms List Clicked
        this.symptomsList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        changeDetected = true;
                        ViewGroup vp = ((ViewGroup) view);
                        // Expects the row's first child to be its CheckBox; the box and the
                        // Symptom are toggled together because collectSelectedIds reads only the
                        // model.
                        CheckBox chk = ((CheckBox) vp.getChildAt(0));
                        Symptom ct;

                        if (chk.isChecked()) {
                            chk.setChecked(false);
                            ct = (Symptom) allAdapter.getItem(position);
                            if (ct != null) {
                                ct.setSelected(false);
                            }
                        } else {
                            chk.setChecked(true);
                            ct = (Symptom) allAdapter.getItem(position);
                            if (ct != null) {
                                ct.setSelected(true);
                            }
                        }
                    }
                });

        // - User List Clicked
        this.userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same toggle for user rows; their selected flags decide what
                // deleteSelectedSymptoms removes.
                changeDetected = true;
                ViewGroup vp = ((ViewGroup) view);
                CheckBox chk = ((CheckBox) vp.getChildAt(0));
                Symptom ct;

                if (chk.isChecked()) {
                    chk.setChecked(false);
                    ct = (Symptom) userAdapter.getItem(position);
                    if (ct != null) {
                        ct.setSelected(false);
                    }
                } else {
                    chk.setChecked(true);
                    ct = (Symptom) userAdapter.getItem(position);
                    if (ct != null) {
                        ct.setSelected(true);
                    }
                }
            }
        });

        this.userList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Long press takes focus from the add field and sets hasUserSymptoms before the
                // menu refresh; returning false leaves the event unconsumed.
                addEdit.clearFocus();
                setHasUserSymptoms(true);
                ((HomeActivity) getActivity()).updateMenuItems(SymptomsFragment.this);
                return false;
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is checked again on click; blank input shows a prompt instead of
                // adding.
                if (!TextUtils.isEmpty(addEdit.getText().toString().trim())) {
                    // The analytics event is sent before addSymptom, so it is recorded even when
                    // the name turns out to be a duplicate.
                    AnalyticsApplication.getInstance().sendEvent(
                            getResources().getString(R.string.symptom_event_category),
                            getResources().getString(R.string.symptom_event_action),
                            getResources().getString(R.string.symptom_event_label));
                    addSymptom();
                    hideKeyboard();
                } else {
                    showMessage(getResources().getString(R.string.symptoms_valid_name));
                }
            }
        });
        return rootView;
    }

    /**
     * Shows the default list and hides the edit field and the system list; focus returns to the
     * root so that its back handler fires next.
     */
    private void showListMode() {
        getActivity().setTitle(getString(R.string.title_symptoms));
        this.editLayout.setVisibility(View.GONE);
        this.systemList.setVisibility(View.GONE);
        addEdit.clearFocus();
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        this.symptomsList.setVisibility(View.VISIBLE);
        this.infoText.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the selected codes and the change flag straight to the target fragment's
     * onActivityResult with RESULT_OK, then pops this fragment; the opener must have set a target
     * fragment.
     */
    private void finishWithResult() {

        this.clearAddPending();
        // - Return the selected ids and whether anything changed.
        Intent intent = new Intent();
        // Uses the same key as the input argument, so the receiver can pass the list back in on
        // the next open.
        intent.putIntegerArrayListExtra(
                "symptoms_selected_ids",
                this.collectSelectedIds());
        intent.putExtra("change_detected_value",
                this.changeDetected);

        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        getFragmentManager().popBackStack();
    }

    private void clearAddPending() {
        this.addPending = false;
    }

    /**
     * From list-mode entry this resets the flags and returns to list mode; from settings it pops
     * the back stack without sending a result.
     */
    public void cancelEdit() {
        AppUtils.hideKeyboard(getActivity(), rootView);

        if (!fromSettings) {
            hideKeyboard();
            setHasUserSymptoms(false);
            clearAddPending();
            setUserListEmpty(false);
            showListMode();
            ((HomeActivity) getActivity()).updateMenuItems(this);
        }
        else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addEdit.getWindowToken(), 0);
    }

    /**
     * CompletionCallback hook passed to every adapter; whenever it fires, the returned result
     * reports a change.
     */
    @Override
    public void onFinished() {
        this.changeDetected = true;
    }

    /**
     * Stores the trimmed name as a new symptom with severity 1, unless the name is already in the
     * user or system list, and leaves it selected.
     */
    public void addSymptom() {
        String newSymptom = this.addEdit.getText().toString().trim();
        if (!symptomExists(newSymptom)) {
            Symptom ct = new Symptom();
            ct.name = newSymptom;
            ct.severity = 1;
            HeadacheDatabase dba = HeadacheDatabase.getInstance(getActivity());
            // The id returned by the insert, narrowed to int, becomes the code used for selection
            // and deletion.
            ct.code = (int) dba.insertSymptom(ct);
            this.addEdit.setText("");
            this.setHasUserSymptoms(false);
            this.clearAddPending();
            // The new symptom is appended and marked selected before the snapshot is taken, so its
            // code goes into selectedIds; with 12 items, the new one sits at index 12.
            this.allAdapter.treatments.add(ct);
            int index = allAdapter.treatments.size();
            allAdapter.treatments.get(index - 1).setSelected(true);

            // - get all selected
            this.selectedIds = this.collectSelectedIds();

            this.populateLists();

            // The flags follow the reloaded user list: one or more rows sets hasUserSymptoms, and
            // zero rows marks the list empty.
            if(this.userAdapter.treatments.size() > 0) {
                this.setHasUserSymptoms(true);
                this.setUserListEmpty(false);
            }
            else {
                this.setUserListEmpty(true);
                this.setHasUserSymptoms(false);
            }

            // - Update the menu items.
            ((HomeActivity) getActivity()).updateMenuItems(SymptomsFragment.this);
        } else {
            // For a duplicate, only a message is shown; nothing is stored and the typed text
            // stays.
            DialogHelper.showMessage(getActivity(), "", getResources().getString(
                    R.string.this_symptom_already_exists));
        }
    }

    /**
     * Case-insensitive match against the user and system adapters only: with "Nausea" stored,
     * "nausea" counts as existing, while names that appear only in the default list are not
     * checked.
     */
    private boolean symptomExists(String name) {
        for (int i = 0; i < userAdapter.treatments.size(); i++) {
            if (userAdapter.treatments.get(i).name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        for (int i = 0; i < systemAdapter.treatments.size(); i++) {
            if (systemAdapter.treatments.get(i).name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the checked user symptoms after confirmation; it does nothing when the user list is
     * empty and shows a prompt when no row is checked.
     */
    public void deleteSelectedSymptoms() {

        if (this.userAdapter.treatments.isEmpty()
                || this.userAdapter.treatments.size() == 0) {
            return;
        }

        boolean selected = false;
        // A single checked user row is enough to open the confirmation dialog.
        for (int i = 0; i < this.userAdapter.treatments.size(); i++) {
            if (this.userAdapter.treatments.get(i).isSelected()) {
                selected = true;
            }
        }

        if (selected) {
            DialogHelper.showChoice(
                getActivity(),
                getResources().getString(R.string.delete_symptoms),
                getResources().getString(R.string.delete_msg),
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }, getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On OK, each checked user symptom is deleted by code; the in-memory list
                        // is not modified inside the loop, so the indexes stay valid.
                        for (int i = 0; i < userAdapter.treatments.size(); i++) {

                            if (userAdapter.treatments.get(i).isSelected()) {
                                Symptom symptom = userAdapter.treatments.get(i);
                                HeadacheDatabase
                                    .getInstance(getActivity())
                                    .deleteSymptom(symptom.code);
                            }
                        }

                        // Selections in the default list are saved before populateLists reloads
                        // everything from the database.
                        selectedIds = collectSelectedIds();
                        populateLists();

                        if(userAdapter.treatments.size() > 0) {
                            setHasUserSymptoms(true);
                            setUserListEmpty(false);
                        }
                        else {
                            setUserListEmpty(true);
                            setHasUserSymptoms(false);
                        }

                        // - Update the menu items.
                        ((HomeActivity) getActivity()).updateMenuItems(SymptomsFragment.this);

                        dialog.cancel();
                    }
                });
        } else {
            DialogHelper.showMessage(
                getActivity(),
                "",
                getResources().getString(
                    R.string.please_select_atleast_one_symptom));
        }
    }

    /**
     * Switches to the edit view and reloads the system and user lists; with zero user symptoms,
     * userListEmpty becomes true and hasUserSymptoms false before the menu refresh.
     */
    public void enterEditMode() {
        this.infoText.setVisibility(View.GONE);
        this.editLayout.setVisibility(View.VISIBLE);
        this.systemList.setVisibility(View.VISIBLE);
        this.symptomsList.setVisibility(View.GONE);
        // Clears any half-typed name, which also hides the add button through the text watcher.
        addEdit.setText("");

        // - Update Action Bar Title...
        getActivity().setTitle(getString(R.string.title_symptoms_edit));

        this.systemSymptoms = HeadacheDatabase.getInstance(getActivity()).getUserSymptoms(0);
        this.systemAdapter = new TreatmentAdapter(getActivity(), this, this.systemSymptoms, false);
        this.systemList.setAdapter(this.systemAdapter);
        AppUtils.fitListViewToContent(this.systemList);

        this.userSymptoms = HeadacheDatabase.getInstance(getActivity()).getUserSymptoms(1);
        this.userAdapter = new TreatmentAdapter(getActivity(), this, userSymptoms, true);
        this.userList.setAdapter(this.userAdapter);
        AppUtils.fitListViewToContent(this.userList);

        if(this.userAdapter.treatments.size() > 0) {
            this.setHasUserSymptoms(true);
            this.setUserListEmpty(false);
        }
        else {
            this.setUserListEmpty(true);
            this.setHasUserSymptoms(false);
        }
        ((HomeActivity) getActivity()).updateMenuItems(this);
    }

    /**
     * Returns the codes of the selected default symptoms in list order and stores them in
     * selectedIds and selectedCount; items with codes 3, 7 and 9, where 7 and 9 are checked, give
     * [7, 9] and a count of 2.
     */
    private ArrayList<Integer> collectSelectedIds() {

        ArrayList<Integer> selectedIds = new ArrayList<Integer>();
        // The field is cleared first, so when the adapter is empty the early return leaves
        // selectedIds empty and selectedCount unchanged.
        this.selectedIds.clear();

        if (allAdapter.treatments.isEmpty()
                || allAdapter.treatments.size() == 0) {
            return selectedIds;
        }

        for (int i = 0; i < allAdapter.treatments.size(); i++) {
            if (allAdapter.treatments.get(i).isSelected()) {
                selectedIds.add(allAdapter.treatments.get(i).code);
            }
        }

        this.selectedIds = selectedIds;

        // - set selected count
        this.setSelectedCount(selectedIds.size());

        return selectedIds;
    }

    /**
     * Plain message dialog whose single OK button dismisses it.
     */
    private void showMessage(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(message).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert1 = alert.create();
        alert1.show();
    }

    /**
     * The menu is refreshed each time the fragment starts, using the current flags.
     */
    @Override
    public void onStart() {
        super.onStart();
        HomeActivity hm = (HomeActivity) getActivity();
        hm.updateMenuItems(this);
    }
}

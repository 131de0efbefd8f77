/*
 * Lets the user tick triggers for a diary entry from a default list, and add or delete their own
 * triggers in an edit mode, all backed by HeadacheDatabase. The boolean argument
 * "from_settings_screen" picks the start: true opens edit mode, false shows the selection list
 * with codes from "triggers_selected_ids" pre-ticked. populateLists builds three OptionAdapters
 * from database reads, and both adding and deleting write to the database and then call it again
 * to rebuild every list. Back presses step from edit mode to the list, or hand the ticked codes to
 * the target fragment through returnResult. After many state changes HomeActivity.updateMenuItems
 * is called with this fragment.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.pelletix.us.migraineediary.adapter.OptionAdapter;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Trigger;
import com.pelletix.us.migraineediary.reminder.AnalyticsApplication;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class TriggerListFragment extends Fragment implements CompletionCallback {
    private View rootView;

    private LinearLayout editLayout;
    /**
     * Holds the default triggers shown in selectionListView. Its options list is the only source
     * collectSelectedIds reads ticked codes from.
     */
    private OptionAdapter triggerAdapter;
    /**
     * Backs systemListView with the list fetched by getUserTriggers(0), and isDuplicate checks new
     * names against it.
     */
    private OptionAdapter systemAdapter;
    /**
     * Backs userListView with the list fetched by getUserTriggers(1). Its selected flags decide
     * what confirmDeleteSelected deletes.
     */
    private OptionAdapter userAdapter;
    private EditText addEditText;
    private Button addButton;
    private TextView infoText;
    private ListView selectionListView;
    private ListView systemListView;
    private ListView userListView;
    /**
     * Fixed at creation. It decides whether Back sends a result or is left to the system, and
     * whether cancelEdit leaves the screen.
     */
    private boolean fromSettings;
    private List<Trigger> systemItems;
    private List<Trigger> userItems;
    /**
     * changeDetected turns true on any row click or onFinished callback and is sent back with the
     * result. The other three flags are exposed through public getters and reset on focus and
     * Back.
     */
    private boolean userListEmpty, changeDetected = false,pendingEdit, hasUserTriggers;
    /**
     * Starts empty, so in settings mode populateLists pre-ticks no default trigger.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
    /**
     * Updated only when collectSelectedIds finds a non-empty default list; otherwise it keeps its
     * last value.
     */
    private int selectedCount = 0;

    private void setHasUserTriggers(boolean hasUserTriggers) {
        this.hasUserTriggers = hasUserTriggers;
    }

    private void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    // builds the trigger screen view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_symptoms, container, false);
        // The root takes focus so that its key listener below receives the Back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        addButton = (Button) rootView.findViewById(R.id.addButton);
        // getArguments() must be non-null here; the arguments are read without a check.
        fromSettings = getArguments().getBoolean("from_settings_screen");
        getActivity().setTitle(getString(R.string.title_triggers));//if edit from settings, the edit title is set later
        infoText = (TextView) rootView.findViewById(R.id.symptoms_info_abt_edit);
        infoText.setText(getResources().getString(R.string.info_abt_edit_triggers));
        TextView tViewUser = (TextView) rootView.findViewById(R.id.symptoms_user_info);
        tViewUser.setText(getResources().getString(R.string.trigger_edit_text));
        TextView mTitle = (TextView) rootView.findViewById(R.id.symptoms_user_defined_title);
        mTitle.setText(getResources().getString(R.string.triggers_user_defined));
        mTitle = (TextView) rootView.findViewById(R.id.symptoms_defualt_title);
        mTitle.setText(getResources().getString(R.string.trigger_default));
        selectionListView = (ListView) rootView.findViewById(R.id.listView);
        systemListView = (ListView) rootView.findViewById(R.id.symptoms_system_defined_list);
        userListView = (ListView) rootView.findViewById(R.id.symptoms_user_defined_list);
        addEditText = (EditText) rootView.findViewById(R.id.symptons_add_edit);
        addEditText.setHint(getResources().getString(R.string.trigger_add));
        editLayout = (LinearLayout) rootView.findViewById(R.id.symptoms_edit_layout);

        addEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text keeps the add button hidden: "   " trims to length 0.
                if (addEditText.getText().toString().trim().length() >= 1) {
                    addButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // In settings mode selectedIds is not read from the arguments and stays empty.
        if (fromSettings) {
            showEditMode();
        } else {
            showTriggerList();
            selectedIds = getArguments().getIntegerArrayList("triggers_selected_ids");
        }
        // This makes sure the app's current entry, if there is one, has a non-null triggers list.
        // The fallback entry created here is not stored.
        DiaryEntry currentEntry = ((MigraineApp) getActivity().getApplication()).getCurrentEntry();
        if (currentEntry == null) {
            currentEntry = new DiaryEntry();
        }
        if (currentEntry.triggers == null) {
            currentEntry.triggers = new ArrayList<Trigger>();
        }

        addEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field resets the user-triggers and pending-edit flags; no menu
                // refresh follows at this point.
                if (hasFocus) {
                    setHasUserTriggers(false);
                    clearPendingEdit();
                }
            }
        });
        addEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up is handled, so each Back press acts once. Outside settings mode,
                // Back from edit mode returns to the list and Back from the list sends the result;
                // both consume the event. In settings mode false is returned, so the system
                // handles Back.
                if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == keyCode) {
                    setHasUserTriggers(false);
                    clearPendingEdit();
                    setUserListEmpty(false);
                    if (!fromSettings) {
                        if (getEditLayoutVisibility() == View.VISIBLE) {
                            showTriggerList();
                            ((HomeActivity) getActivity()).updateMenuItems(TriggerListFragment.this);
                            return true;
                        }
                        returnResult();
                        return true;
                    }
                }
                return false;
            }
        });
        // The same Back handling for the root view. If the drawer is open, the press goes to
        // closeDrawer and is consumed there.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == keyCode) {
                    if (((HomeActivity) getActivity()).isDrawerOpen()) {
                        ((HomeActivity) getActivity()).closeDrawer();
                        return true;
                    } else {
                        setHasUserTriggers(false);
                        clearPendingEdit();
                        setUserListEmpty(false);
                        if (!fromSettings) {
                            if (getEditLayoutVisibility() == View.VISIBLE) {
                                showTriggerList();
                                ((HomeActivity) getActivity()).updateMenuItems(TriggerListFragment.this);
                                return true;
                            }
                            returnResult();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Lets several system rows be checked at the same time.
        systemListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        populateLists();

        selectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each row must hold its CheckBox as child 0. The box and the Trigger's selected
                // flag flip together, so collectSelectedIds later sees the same state the user
                // sees.
                ViewGroup vg = (ViewGroup) view;
                if (((CheckBox) vg.getChildAt(0)).isChecked()) {
                    ((CheckBox) vg.getChildAt(0)).setChecked(false);
                    changeDetected = true;
                    Trigger t = (Trigger) triggerAdapter.getItem(position);
                    if (t != null) {
                        t.setSelected(false);
                    }
                } else {
                    ((CheckBox) vg.getChildAt(0)).setChecked(true);
                    changeDetected = true;
                    Trigger t = (Trigger) triggerAdapter.getItem(position);
                    if (t != null) {
                        t.setSelected(true);
                    }
                }
            }
        });

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every click counts as a change, whether it checks or unchecks the row.
                changeDetected = true;
                ViewGroup vg = (ViewGroup) view;

                if (((CheckBox) vg.getChildAt(0)).isChecked()) {
                    ((CheckBox) vg.getChildAt(0)).setChecked(false);
                    Trigger t = (Trigger) userAdapter.getItem(position);
                    if (t != null) {
                        t.setSelected(false);
                    }
                } else {
                    changeDetected = true;
                    ((CheckBox) vg.getChildAt(0)).setChecked(true);
                    Trigger t = (Trigger) userAdapter.getItem(position);
                    if (t != null) {
                        t.setSelected(true);
                    }
                }

            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is checked again here; blank input shows a message instead of
                // adding anything.
                if (!TextUtils.isEmpty(addEditText.getText().toString().trim())) {
                    // One analytics event is sent for each non-blank add attempt, before the
                    // duplicate check, so rejected duplicates are counted too.
                    AnalyticsApplication.getInstance().sendEvent(getResources().getString(R.string.trigger_event_category),
                            getResources().getString(R.string.trigger_event_action), getResources().getString(R.string.trigger_event_label));
                    addItemFromInput();
                    hideKeyboard();
                } else {
                    DialogHelper.showMessage(getActivity(), "", getResources().getString(R.string.triggers_valid_name));
                }
            }
        });
        return rootView;
    }

    // fills the three lists and marks the default triggers that were already selected
    private void populateLists() {
        // Each call rebuilds all three adapters from fresh database reads, so selected flags on
        // the old adapters are lost. Only the default codes kept in selectedIds survive. The
        // nested loop ticks every matching default: with selectedIds [3, 7] and defaults with
        // codes 3, 5 and 7, the first and third are ticked.
        List<Trigger> defaultTriggers = HeadacheDatabase.getInstance(getActivity()).getDefaultTriggers();
        for (int i = 0; i < selectedIds.size(); i++) {
            for (int j = 0; j < defaultTriggers.size(); j++) {
                if (defaultTriggers.get(j).code == (selectedIds.get(i))) {
                    defaultTriggers.get(j).setSelected(true);
                }
            }
        }
        triggerAdapter = new OptionAdapter(getActivity(), this, defaultTriggers, true);
        triggerAdapter.setFilterLevel(selectedIds.size());
        selectionListView.setAdapter(triggerAdapter);

        systemItems = HeadacheDatabase.getInstance(getActivity()).getUserTriggers(0);
        systemAdapter = new OptionAdapter(getActivity(), this, systemItems, false);
        systemListView.setAdapter(systemAdapter);
        AppUtils.fitListViewWithPadding(systemListView);

        userItems = HeadacheDatabase.getInstance(getActivity()).getUserTriggers(1);
        userAdapter = new OptionAdapter(getActivity(), this, userItems, true);
        userListView.setAdapter(userAdapter);

        AppUtils.fitListViewToContent(userListView);
    }

    /**
     * This fragment is passed to each OptionAdapter as its callback. Any completion reported back
     * counts as a change.
     */
    @Override
    public void onFinished() {
        changeDetected = true;
    }

    /**
     * Reads the selected flags of the default list only. It clears selectedIds first, then
     * replaces it with the new list and updates selectedCount. For example, defaults 3 (ticked), 5
     * and 7 (ticked) give [3, 7] and a count of 2. With an empty default list it returns an empty
     * list, leaves selectedIds cleared and keeps selectedCount unchanged.
     */
    private ArrayList<Integer> collectSelectedIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        selectedIds.clear();
        if (!(triggerAdapter.options.isEmpty() || triggerAdapter.options.size()==0)) {
            for (int i = 0; i < triggerAdapter.options.size(); i++) {
                if (triggerAdapter.options.get(i).isSelected()) {
                    ids.add(triggerAdapter.options.get(i).code);
                }
            }
            selectedIds = ids;
            setSelectedCount(ids.size());
        }
        return ids;
    }

    /**
     * The result carries the codes under the same "triggers_selected_ids" key that PainDetailsFragment reads, plus
     * "change_detected_value", with RESULT_OK.
     */
    private void returnResult() {
        clearPendingEdit();
        Intent intent = new Intent();
        // Codes are read from the rows' selected flags at this moment, not copied from the
        // arguments.
        intent.putIntegerArrayListExtra("triggers_selected_ids", collectSelectedIds());
        intent.putExtra("change_detected_value", changeDetected);
        // The target fragment is called directly, so whoever opened this screen must have set a
        // target fragment and request code.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        // popBackStack is queued, so the target handles the result before this fragment is
        // removed.
        getFragmentManager().popBackStack();
    }

    public void addItemFromInput() {

        // The caller is expected to have checked that the trimmed text is not blank. The same
        // trimmed text is used for the duplicate check and for the stored name.
        String inputText = addEditText.getText().toString().trim();
        if (!isDuplicate(inputText)) {
            Trigger trigger = new Trigger();
            trigger.name = inputText;
            trigger.weight = 1;
            // The id returned by insertTrigger is narrowed to int and becomes the trigger's code,
            // so the code can be collected as selected.
            trigger.code = (int) HeadacheDatabase.getInstance(getActivity()).insertTrigger(trigger);
            addEditText.setText("");
            setHasUserTriggers(false);
            clearPendingEdit();
            // The new trigger is added to the default list and ticked there so that
            // collectSelectedIds includes its code before populateLists replaces the adapters.
            triggerAdapter.options.add(trigger);
            int size = triggerAdapter.options.size();
            triggerAdapter.options.get(size - 1).setSelected(true);
            selectedIds = collectSelectedIds();
            populateLists();
            // The flags follow the rebuilt user list: one or more user triggers sets
            // hasUserTriggers, and none sets userListEmpty.
            if (userAdapter.options.size()>0) {
                setHasUserTriggers(true);
                setUserListEmpty(false);
            } else {
                setUserListEmpty(true);
                setHasUserTriggers(false);
            }
            ((HomeActivity) getActivity()).updateMenuItems(TriggerListFragment.this);

        } else {
            DialogHelper.showMessage(getActivity(), "", getResources().getString(R.string.this_trigger_already_exists));
        }
    }

    /**
     * The match ignores case and checks only the user and system lists, not the default list:
     * "stress" matches an existing "Stress". Stored names are compared as they are, without
     * trimming.
     */
    private boolean isDuplicate(String inputText) {
        for (int i = 0; i < userAdapter.options.size(); i++) {
            if (userAdapter.options.get(i).name.equalsIgnoreCase(inputText)) {
                return true;
            }
        }
        for (int i = 0; i < systemAdapter.options.size(); i++) {
            if (systemAdapter.options.get(i).name.equalsIgnoreCase(inputText)) {
                return true;
            }
        }
        return false;
    }

    public void confirmDeleteSelected() {
        // With an empty user list nothing happens. With rows but none ticked, a message is shown
        // instead of the confirmation.
        if (!(userAdapter.options.isEmpty() || userAdapter.options.size() == 0)) {
            boolean hasSelections = false;
            for (int i = 0; i < userAdapter.options.size(); i++) {
                if (userAdapter.options.get(i).isSelected()) {
                    hasSelections = true;
                }
            }
            if (hasSelections) {
                DialogHelper.showChoice(getActivity(), getResources().getString(R.string.delete_triggers),
                        getResources().getString(R.string.delete_msg), getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        },
                        getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Every ticked user trigger is deleted by its code. The lists are
                                // then rebuilt from the database so the removed rows disappear.
                                for (int i = 0; i < userAdapter.options.size(); i++) {
                                    if (userAdapter.options.get(i).isSelected()) {
                                        Trigger t = userAdapter.options.get(i);
                                        HeadacheDatabase.getInstance(getActivity()).deleteTrigger(t.code);
                                    }
                                }
                                // selectedIds is refreshed from the default list before the
                                // rebuild, so the current default ticks survive populateLists.
                                selectedIds = collectSelectedIds();
                                populateLists();
                                if (userAdapter.options.size()>0) {
                                    setHasUserTriggers(true);
                                    setUserListEmpty(false);
                                } else {
                                    setUserListEmpty(true);
                                    setHasUserTriggers(false);
                                }
                                ((HomeActivity) getActivity()).updateMenuItems(TriggerListFragment.this);
                                dialog.cancel();
                            }
                        });
            } else {
                DialogHelper.showMessage(getActivity(), "", getResources().getString(R.string.please_select_atleast_one_trigger));
            }

        }
    }


    private void showTriggerList() {
        // Switches the screen to selection mode: the edit layout and system list are hidden and
        // the selection list is shown.
        getActivity().setTitle(getString(R.string.title_triggers));
        editLayout.setVisibility(View.GONE);
        systemListView.setVisibility(View.GONE);
        // Focus moves from the text field back to the root so that the root's Back listener
        // receives the next key press.
        addEditText.clearFocus();
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        selectionListView.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.VISIBLE);
    }

    public void showEditMode() {
        // Only the system and user adapters are rebuilt here; the selection list's adapter is left
        // unchanged.
        infoText.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        systemListView.setVisibility(View.VISIBLE);
        selectionListView.setVisibility(View.GONE);
        addEditText.setText("");
        getActivity().setTitle(getString(R.string.title_triggers_edit));
        systemItems = HeadacheDatabase.getInstance(getActivity()).getUserTriggers(0);
        systemAdapter = new OptionAdapter(getActivity(), this, systemItems, false);
        systemListView.setAdapter(systemAdapter);
        AppUtils.fitListViewWithPadding(systemListView);
        userItems = HeadacheDatabase.getInstance(getActivity()).getUserTriggers(1);
        userAdapter = new OptionAdapter(getActivity(), this, userItems, true);
        userListView.setAdapter(userAdapter);
        AppUtils.fitListViewToContent(userListView);
        // The flags are set from the user list size, the same way as after an add or a delete.
        if (userAdapter.options.size()>0) {
            setHasUserTriggers(true);
            setUserListEmpty(false);
        } else {
            setUserListEmpty(true);
            setHasUserTriggers(false);
        }
        ((HomeActivity) getActivity()).updateMenuItems(TriggerListFragment.this);
    }

    //leaves edit mode and shows the trigger list again
    public void cancelEdit() {
        // The keyboard is closed with the root's token. Outside settings mode it is also closed
        // with the text field's token before the screen returns to the list.
        AppUtils.hideKeyboard(getActivity(), rootView);
        if (!fromSettings) {
            hideKeyboard();
            setHasUserTriggers(false);
            clearPendingEdit();
            setUserListEmpty(false);
            showTriggerList();
            ((HomeActivity) getActivity()).updateMenuItems(TriggerListFragment.this);
        } else {
            // In settings mode there is no selection list to return to, so the screen itself is
            // removed.
            getActivity().getSupportFragmentManager().popBackStack();//leaves this screen when triggers are opened from settings
        }
    }

    public boolean getPendingEdit() {
        return pendingEdit;
    }

    private void clearPendingEdit() {
        pendingEdit = false;
    }

    public boolean getHasUserTriggers() {
        return hasUserTriggers;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addEditText.getWindowToken(), 0);
    }

    public boolean getUserListEmpty() {
        return userListEmpty;
    }

    private void setUserListEmpty(boolean userListEmpty) {
        this.userListEmpty = userListEmpty;
    }

    /**
     * The Back handlers use this value: VISIBLE means edit mode is showing.
     */
    public int getEditLayoutVisibility() {
        return editLayout.getVisibility();
    }

    // refreshes the activity's menu for this screen
    @Override
    public void onStart() {
        // Runs on every start, so coming back to this screen also refreshes the menu. The host
        // activity must be a HomeActivity, because it is cast without a check.
        super.onStart();
        ((HomeActivity) getActivity()).updateMenuItems(TriggerListFragment.this);
    }

}

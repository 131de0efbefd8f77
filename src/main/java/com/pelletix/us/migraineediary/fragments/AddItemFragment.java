/*
 * Collects one name from a text field and stores it as a new trigger, symptom or other treatment,
 * then leaves the screen. onCreateView reads the item type from the arguments, sets the title and
 * field hint to match, and wires the save button. saveListener checks the trimmed length and picks
 * the insert call by that same type. While typing, reaching 80 characters raises a warning and
 * hides the keyboard, and onPause hides the keyboard again when the screen goes away.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.Medication;
import com.pelletix.us.migraineediary.model.Symptom;
import com.pelletix.us.migraineediary.model.Trigger;

public class AddItemFragment extends Fragment {
    private EditText inputField;
    /**
     * Set once in onCreateView and read again by saveListener, so the insert branch matches the
     * title and hint the user saw.
     */
    private int itemType;

    // builds the add item view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_edit, container, false);

        inputField = (EditText) view.findViewById(R.id.editAddItem);

        inputField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // The count here is untrimmed and the check runs after every edit, so each
                // keystroke at 80 or more characters opens the warning again.
                if (s.toString().length() >= 80) {
                    showWarning(String.format(getString(R.string.alert_warning_max_char_limit), 80));
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        Button button = (Button) view.findViewById(R.id.buttonAddItem);

        // 31: trigger, 32: symptom, 33: other treatment
        itemType = 31;
        // The default of 31 stands only when getArguments() returns null.
        if (getArguments() != null) {
            // The argument must be stored as an Integer under this key, because the Object value
            // is cast before it is unboxed.
            itemType = (Integer) getArguments().get("arg_item_type");
        }

        String title = "";

        switch (itemType) {
            case 31:
                title = getString(R.string.title_triggers);
                inputField.setHint(getString(R.string.hint_trigger_name));
                break;
            case 32:
                title = getString(R.string.title_symptoms);
                inputField.setHint(getString(R.string.hint_symptom_name));
                break;
            case 33:
                title = getString(R.string.title_other_treatment);
                break;
            // Unknown types show the trigger title. On save they insert nothing, yet still reach
            // popBackStackImmediate().
            default:
                title = getString(R.string.title_triggers);
                break;
        }
        // The title is set only while an activity is attached.
        if (getActivity() != null) getActivity().setTitle(title);
        button.setOnClickListener(saveListener);
        return view;
    }

    /**
     * The dialog stays modal: a touch outside does not close it, and only the OK button dismisses
     * it.
     */
    private void showWarning(String message) {

        AlertDialog alertDialog = new AlertDialog.Builder(
                getActivity()).create();
        alertDialog.setTitle(getString(R.string.alert_warning_title_medicine));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Validation uses the trimmed text but the untrimmed text is stored: for the input "  Stress "
     * the check sees length 6 and the saved name keeps its spaces.
     */
    private final View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HeadacheDatabase db = HeadacheDatabase.getInstance(getActivity());
            String message = "";

            String text = inputField.getText().toString();
            boolean showErrorMessage = false;
            int length = text.trim().length();
            if (length == 0) {
                message = getString(R.string.alert_few_chars_message);
                showErrorMessage = true;
            } else if (text.trim().length() > 80) {
                message = String.format(getString(R.string.alert_warning_max_char_limit), 80);
                showErrorMessage = true;
            }

            if (!showErrorMessage) {
                switch (itemType) {
                    case 31:
                        // New triggers start with weight 1 and new symptoms with severity 1.
                        Trigger trigger = new Trigger();
                        trigger.name = text;
                        trigger.weight = 1;
                        db.insertTrigger(trigger);
                        break;
                    case 32:
                        Symptom symptom = new Symptom();
                        symptom.name = text;
                        symptom.severity = 1;
                        db.insertSymptom(symptom);
                        break;
                    case 33:
                        Medication treatment = new Medication();
                        treatment.name = text;
                        db.insertOtherTreatment(treatment);
                        break;
                    default:
                        break;
                }

                // The pop runs at once rather than being queued, so the previous screen is back
                // before onClick returns.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            } else {
                // Rejected input keeps the screen open with its text unchanged for correction.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                alertDialog.setTitle(getString(R.string.alert_warning_title));
                alertDialog.setMessage(message);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
    };

    // hides the keyboard when the view goes away
    @Override
    public void onPause() {
        super.onPause();

        // The input field's window token is used, so the keyboard opened for that field is closed.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }
}

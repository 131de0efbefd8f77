/*
 * Lists each medication episode from the arguments twice, once in a 2-hour panel and once in a
 * 24-hour panel, as rows with a counter. Tapping a row opens a number dialog. The chosen value is
 * shown on the row and written into the same Episode: durationHours for the 2-hour panel,
 * locationCode for the 24-hour panel. When Back is released and the drawer is closed, returnResult
 * sends the edited list and the changed flag to the target fragment. A pop-up is shown when the
 * arguments ask for it and the list is not empty.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.custom.NumberSeekBarDialog;
import com.pelletix.us.migraineediary.custom.registration.SublistView;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.model.EpisodeList;
import com.pelletix.us.migraineediary.reminder.DialogHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class PostTreatmentPainFragment extends Fragment {
    /**
     * Each row's id is set to its episode's index in medications, so the click handlers map a row
     * back to the Episode it edits.
     */
    private LinearLayout layout2hrs;
    private LinearLayout layout24hrs;

    private ArrayList<Episode> medications;
    /**
     * Becomes true as soon as any row is tapped, whether or not a value is then chosen.
     */
    private boolean changed = false;
    private Boolean showPopUp = false;
    private final View.OnClickListener twoHourClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Set before the dialog opens, so opening and then leaving the dialog still reports a
            // change.
            changed = true;
            NumberSeekBarDialog seekDialog = new NumberSeekBarDialog(getActivity(), 0, 10);
            seekDialog.setListener(new NumberSeekBarDialog.OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    ((SublistView) layout2hrs.getChildAt((Integer) v.getTag())).setCounterValue(Integer.parseInt(value));
                    // The row's id is the episode index set when the row was built, so this
                    // selects the matching Episode.
                    int position = layout2hrs.getChildAt((Integer) v.getTag()).getId();
                    // The 2-hour value is stored in durationHours of the shared Episode object.
                    medications.get(position).durationHours = Integer.parseInt(value);
                }
            });

            String value = ((SublistView) layout2hrs.getChildAt((Integer) v.getTag())).getCounterValue();
            // The dialog opens only when the row has a counter value, which must parse as an
            // integer.
            if (value != null) {
                seekDialog.show(Integer.parseInt(value));
            }
        }
    };
    private final View.OnClickListener twentyFourHourClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            changed = true;
            NumberSeekBarDialog seekDialog = new NumberSeekBarDialog(getActivity(), 0, 10);
            seekDialog.setListener(new NumberSeekBarDialog.OnValueSelectedListener() {
                @Override
                public void onValueSelected(String value) {
                    ((SublistView) layout24hrs.getChildAt((Integer) v.getTag())).setCounterValue(Integer.parseInt(value));
                    int position = layout24hrs.getChildAt((Integer) v.getTag()).getId();
                    // The 24-hour value is stored in locationCode of the same Episode that the
                    // 2-hour panel edits.
                    medications.get(position).locationCode = Integer.parseInt(value);
                }
            });

            String value = ((SublistView) layout24hrs.getChildAt((Integer) v.getTag())).getCounterValue();
            if (value != null) {
                seekDialog.show(Integer.parseInt(value));
            }
        }
    };
    public PostTreatmentPainFragment() {
        // Required empty public constructor
    }

    /**
     * Wraps the list in a new EpisodeList, while the Episode objects inside are the ones edited in
     * place. Requires a target fragment to have been set.
     */
    private void returnResult() {
        Intent i = new Intent();
        i.putExtra("MEDICATION_LIST_PAIN_AFTER_TREATMENT", new EpisodeList(medications));
        i.putExtra("change_detected_value", changed);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        getActivity().setTitle(getString(R.string.title_pain_after_24_hours));
        View view = inflater.inflate(R.layout.fragment_pain_level, container, false);
        // Focus is needed for the OnKeyListener to receive the Back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        ((HomeActivity) getActivity()).updateMenuItems(this);

        layout2hrs = (LinearLayout) view.findViewById(R.id.layout_pain_2_hrs_after_treatment);
        layout24hrs = (LinearLayout) view.findViewById(R.id.layout_pain_24_hrs_after_treatment);

        TextView noMedicationAdded = (TextView) view.findViewById(R.id.txt_no_medication_added);
        TextView noMedicationAdded1 = (TextView) view.findViewById(R.id.txt_no_medication_added2);


        // One LayoutParams object is shared by every row in both panels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (getArguments() != null) {
            EpisodeList med =
                    (EpisodeList) getArguments().getSerializable("MEDICINE_INTAKE_LIST_FOR_PAIN_AFTER");
            // Without the list, medications stays null and the empty-state labels are shown.
            if (med != null) this.medications = med.getEpisodes();
            showPopUp = getArguments().getBoolean("show_pop_up", false);
        }

        if (medications != null && medications.size() > 0) {

            // First pass builds the 2-hour panel from durationHours, with ids 0 to size minus 1.
            for (int k = 0; k < medications.size(); k++) {
                SublistView sublistView = new SublistView(getActivity(), k);
                sublistView.setLayoutParams(params);

                // Formats a 12-hour time with an AM/PM marker, e.g. 14:05 becomes "2:05 PM", so
                // the header reads "name, 2:05 PM".
                DateFormat dateFormat = new SimpleDateFormat("h:mm aa", Locale.US);
                String time = dateFormat.format(medications.get(k).timestamp);
                sublistView.setHeaderText(medications.get(k).measurement.name + ", " + time);

                sublistView.setCounterValue(medications.get(k).durationHours);
                sublistView.setOnClickListener(twoHourClickListener);
                // Both panels reuse ids 0 to n-1; lookups stay within one panel, so the repeats do
                // not collide.
                sublistView.setId(k);
                layout2hrs.addView(sublistView);
            }
            // Second pass builds the 24-hour panel in the same order, from locationCode.
            for (int k = 0; k < medications.size(); k++) {

                SublistView sublistView = new SublistView(getActivity(), k);
                sublistView.setLayoutParams(params);

                DateFormat dateFormat = new SimpleDateFormat("h:mm aa", Locale.US);
                String time = dateFormat.format(medications.get(k).timestamp);
                sublistView.setHeaderText(medications.get(k).measurement.name + ", " + time);

                sublistView.setCounterValue(medications.get(k).locationCode);
                sublistView.setOnClickListener(twentyFourHourClickListener);
                sublistView.setId(k);
                layout24hrs.addView(sublistView);
            }
        } else {
            // Both empty-state labels are shown when the list is null or empty.
            noMedicationAdded.setVisibility(View.VISIBLE);
            noMedicationAdded1.setVisibility(View.VISIBLE);
        }
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    // With the drawer open, Back only closes it, and no result is returned.
                    if (((HomeActivity) getActivity()).isDrawerOpen()) {
                        ((HomeActivity) getActivity()).closeDrawer();
                        return true;
                    } else {
                        // After the result is sent, the handler returns false, so the Back event
                        // still passes on.
                        returnResult();
                    }

                }
                return false;
            }
        });
        // Show popup about pain after 2 & 24 hrs
        if (medications != null && medications.size() > 0 && showPopUp) {
            // Shown only for a non-empty list when the "show_pop_up" argument was true.
            DialogHelper.showMessage(getActivity(), null, getResources().getString(R.string.alert_pain_after_2hrs_24hrs));

        }

        return view;
    }
}

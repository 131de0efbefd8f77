/*
 * Lets the user set the dose amount and time of day for one medicine intake, then stores it in the
 * app's current diary entry. onCreate reads the mode and the intake episode from the arguments.
 * onCreateView fills three pickers, either from the intake (mode 102) or from the current clock.
 * The save button writes the picker values back into the intake, appends the intake to the diary's
 * episode list when mode is 101, saves the diary through the app and pops the back stack.
 */
package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.custom.NumberPicker;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Episode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DosageSelectFragment extends Fragment {

    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    private NumberPicker dosagePicker;

    /**
     * Mode 101 appends the intake as a new episode on save, and mode 102 pre-fills the pickers
     * from the intake; any other value shows the current time and saves without appending.
     */
    private int mode;
    /**
     * Episode from the KEY_INTAKE argument: measurement gives the title text, intensity holds the
     * dosage and timestamp holds the intake time.
     */
    private Episode intake;

    private MigraineApp app;
    /**
     * Both app and diary are set only in onCreateView, so saveIntake depends on that having run
     * with an activity attached.
     */
    private DiaryEntry diary;

    private final View.OnClickListener saveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            saveIntake();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_dosage,
                container, false);
        // With no activity attached, the save listener, picker ranges and defaults are all
        // skipped, and the bare view is returned.
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.title_select_dosage));
            v.findViewById(R.id.saveAndContinueButton).setOnClickListener(saveListener);
            ((TextView) v.findViewById(R.id.title)).setText(intake.measurement.toString());
            app = (MigraineApp) getActivity().getApplication();
            diary = app.getCurrentEntry();
            // Minutes Picker
            String[] minuteLabels = new String[60];
            // Holds 60 labels, "00" to "59", e.g. 5 becomes "05".
            // setDisplayedValues needs exactly max - min + 1 = 60 entries.
            for (int i = 0; i < minuteLabels.length; i++) {
                minuteLabels[i] = String.format(Locale.getDefault(), "%02d", i);
            }
            // Dosage Value Picker
            dosagePicker = (NumberPicker) v.findViewById(R.id.dosagePicker);
            dosagePicker.setMinValue(1);
            dosagePicker.setMaxValue(10);
            // Hours Picker
            hoursPicker = (NumberPicker) v.findViewById(R.id.hoursPicker);
            hoursPicker.setMinValue(0);
            hoursPicker.setMaxValue(23);
            // Minutes Picker
            minutesPicker = (NumberPicker) v.findViewById(R.id.minutesPicker);
            minutesPicker.setMinValue(0);
            minutesPicker.setMaxValue(59);
            minutesPicker.setDisplayedValues(minuteLabels);
            // Set time default as current date or set date from intake as default value
            Calendar calendar;
            // Editing case, e.g. an intake stored at 14:05 sets hours to 14, and the minutes
            // picker then shows "05".
            if (mode == 102) {
                calendar = Calendar.getInstance();
                calendar.setTime(intake.timestamp);
                dosagePicker.setValue(intake.intensity);
                hoursPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            } else {
                calendar = Calendar.getInstance();
                hoursPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            }
            // Shared by both branches: calendar holds either the intake's time or now.
            minutesPicker.setValue(calendar.get(Calendar.MINUTE));
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("KEY_MODE");
            intake = (Episode) args.getSerializable("KEY_INTAKE");
        }
    }

    private void saveIntake() {
        // Set intake time
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, hoursPicker.getValue());
        calendar.set(Calendar.MINUTE, minutesPicker.getValue());
        intake.timestamp = calendar.getTime();
        // Set intake dosage
        intake.intensity = dosagePicker.getValue();
        // Save intake to list of database if needed
        if (mode == 101) {
            if (diary.episodes == null) {
                diary.episodes = new ArrayList<>();
            }
            diary.episodes.add(intake);
        }
        // The diary is saved in every mode, then the fragment leaves by popping the back stack.
        app.saveEntry(diary);
        getActivity().getSupportFragmentManager().popBackStack();
    }

}

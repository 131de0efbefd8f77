/*
 * Lets the user pick a pain intensity on a seek bar and returns it to the target fragment when
 * Back is released. The listener keeps painIntensity in step with the bar, and changeDetected
 * records whether a touch drag ended. The fragment needs arguments containing "PAIN_INTENSITY" and
 * a target fragment to receive the result.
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
import android.widget.SeekBar;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;

/**
 * {@link Fragment} subclass for selecting the pain intensity.
 */
public class PainIntensityFragment extends Fragment {
    private int painIntensity;
    /**
     * Set only when a touch drag ends, so the programmatic setProgress in onCreateView does not
     * count as a change.
     */
    private boolean changeDetected = false;
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            changeDetected = true;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
            // Also fires for the programmatic setProgress, so painIntensity holds the value passed
            // in even if the user never touches the bar.
            painIntensity = progress;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.title_painintesity));
        View view = inflater.inflate(R.layout.fragment_pain_intensity, container, false);
        ((HomeActivity) getActivity()).updateMenuItems(this);

        // The view must hold focus for its OnKeyListener to receive the Back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        SeekBar seekbar = (SeekBar) view.findViewById(R.id.frequency_slider);
        seekbar.setOnSeekBarChangeListener(seekBarListener);
        // getArguments() must be non-null here; a missing key starts the bar at 0.
        seekbar.setProgress(getArguments().getInt("PAIN_INTENSITY", 0));
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (!(event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK)) {
                    return false;
                }
                // With the drawer open, Back only closes it and is consumed, so no result is sent.
                if (((HomeActivity) getActivity()).isDrawerOpen()) {
                    ((HomeActivity) getActivity()).closeDrawer();
                    return true;
                } else {
                    Intent i = new Intent();
                    i.putExtra("PAIN_INTENSITY", getPainIntensity());
                    i.putExtra("change_detected_value", changeDetected);
                    // The result is delivered by calling the target's onActivityResult directly.
                    // Returning false afterwards leaves the Back event unconsumed, so normal Back
                    // handling still runs.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
                }
                return false;
            }
        });
        return view;
    }

    public int getPainIntensity() {
        return painIntensity;
    }

}

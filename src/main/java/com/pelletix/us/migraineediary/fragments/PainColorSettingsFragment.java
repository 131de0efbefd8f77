/*
 * Shows one switch bound to the boolean preference "sevre_pain_flag". The switch starts from the
 * stored value, and each toggle writes the new value straight back. An analytics event is sent
 * only when the switch is turned on.
 */
package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.reminder.AnalyticsApplication;
import com.pelletix.us.migraineediary.reminder.Preferences;

/**
 * A simple {@link Fragment} subclass.
 */
public class PainColorSettingsFragment extends Fragment {


    private Switch painColorSwitch;

    /**
     * Boxed constants written as the preference values for the two switch states.
     */
    private static final Boolean flagOn = true;
    private static final Boolean flagOff = false;


    public PainColorSettingsFragment() {
        // Required empty public constructor
    }

    private void initSwitch(View view) {
        painColorSwitch = (Switch) view.findViewById(R.id.sw_pain_color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pain_color_settings, container, false);
        // The cast requires the host activity to be a HomeActivity.
        getActivity().setTitle(getString(R.string.pain_color_settings));
        ((HomeActivity) getActivity()).updateMenuItems(this);

        initSwitch(view);

        Boolean severePainOn = (Boolean) Preferences.getPreference(getActivity(),
                "sevre_pain_flag", false);
        // Only a stored true changes the switch; otherwise it keeps the layout's initial state.
        if (severePainOn) {
            painColorSwitch.setChecked(true);
        }
        // The listener is attached after the stored value is applied, so restoring the state
        // neither rewrites the preference nor sends an analytics event.
        painColorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preferences.putPreference(getActivity(),
                            "sevre_pain_flag", flagOn);
                    AnalyticsApplication.getInstance().sendEvent(getResources().getString(R.string.severe_pain_event_category), getResources().getString(R.string.severe_pain_event_action), getResources().getString(R.string.severe_pain_event_label));

                } else {
                    // Turning the switch off stores false and sends no event.
                    Preferences.putPreference(getActivity(),
                            "sevre_pain_flag", flagOff);

                }

            }
        });
        return view;
    }

}

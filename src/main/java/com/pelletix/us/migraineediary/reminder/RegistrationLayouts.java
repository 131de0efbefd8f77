/*
 * Helps fragment-based registration screens. A static call attaches a configuration number to a
 * fragment's arguments, and instance methods inflate the two- and three-button layouts against the
 * host activity. SaveClickListener saves a diary entry, schedules the daily reminder, sets the
 * reminder flag and returns to the first navigation item.
 */
package com.pelletix.us.migraineediary.reminder;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.model.DiaryEntry;

public class RegistrationLayouts
{
    private final android.support.v4.app.FragmentActivity host;

    public RegistrationLayouts(android.support.v4.app.FragmentActivity host)
    {
        this.host = host;
    }

    public static android.support.v4.app.Fragment setFragmentConfig(android.support.v4.app.Fragment fragment, int configType)
    {
        Bundle bundle = new Bundle();
        // The int is boxed and stored as Serializable under arg_fragment_config. setArguments
        // replaces any earlier bundle and must run before the fragment is added.
        bundle.putSerializable("arg_fragment_config", configType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("InflateParams")
    public View threeButtonsView()
    {
        View view;
        LayoutInflater inflater = LayoutInflater.from(host);
        // A null parent means the layout root's layout_ attributes are ignored, so the caller must
        // add the view with its own layout params.
        view = inflater.inflate(R.layout.include_registration_three_buttons, null);
        return view;
    }

    public View twoButtonsView()
    {
        View view;
        LayoutInflater inflater = LayoutInflater.from(host);
        view = inflater.inflate(R.layout.include_registration_two_buttons, null);
        return view;
    }

    public static class SaveClickListener implements View.OnClickListener
    {
        private final HomeActivity activity;
        private final DiaryEntry entry;

        public SaveClickListener(HomeActivity activity, DiaryEntry entry)
        {
            this.activity = activity;
            this.entry = entry;
        }

        public static void saveEntry(HomeActivity activity, DiaryEntry entry)
        {
            // The activity's Application must be a MigraineApp, or this cast throws
            // ClassCastException.
            MigraineApp app = (MigraineApp) activity.getApplication();

            app.saveEntry(entry);
            ReminderScheduler.scheduleDailyAlarm(activity);
            Preferences preferences = new Preferences(activity);
            preferences.setReminderFlag();
            activity.selectNavItem(0);
        }

        @Override
        public void onClick(View view)
        {
            saveEntry(activity, entry);
        }
    }
}

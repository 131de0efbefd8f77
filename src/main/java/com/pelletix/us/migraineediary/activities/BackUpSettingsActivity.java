package com.pelletix.us.migraineediary.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.fragments.BackupSettingsFragment;

public class BackUpSettingsActivity extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_activity_layout);
       if (getActionBar() != null) { 
        	getActionBar().setDisplayShowHomeEnabled(false);
        }

        Fragment f = new BackupSettingsFragment();
        Bundle args = new Bundle();
        // false records that this fragment was not opened from the settings screen.
        args.putBoolean("from_settings_screen", false);
        f.setArguments(args);
        // The fragment is hosted in android.R.id.content, the window's root content container. A
        // recreated activity keeps the fragment restored from its saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        }
    }



}

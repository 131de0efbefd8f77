/*
 * Shows report information with a link to edit the email address in settings, and handles the back
 * key itself. The edit button calls selectNavItem(4) on HomeActivity and replaces the main
 * container with SettingsFragment, keeping this screen on the back stack. The root view takes
 * focus so that its key listener receives the back key. On release, back either closes an open
 * drawer or replaces this screen with MyMigraineFragment.
 */
package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;

public class ReportInfoFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report_info, container, false);
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.report_info_title));
            rootView.findViewById(R.id.reportInfoEditEmail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HomeActivity) getActivity()).selectNavItem(4);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain,
                            new SettingsFragment()).addToBackStack(null).commit();
                }
            });
        }

        // Without focus in touch mode the root view would not get key events, and the back
        // handling below would never run.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is consumed. Key presses and all other keys
                // return false and are left for other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK){
                        // When the drawer is open, back calls closeDrawer instead of leaving the
                        // screen.
                        if (((HomeActivity) getActivity()).isDrawerOpen()) {
                            ((HomeActivity) getActivity()).closeDrawer();
                        } else {
                            // Uses replace with addToBackStack rather than popping, so
                            // MyMigraineFragment is pushed on top of this screen.
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain,
                                    new MyMigraineFragment()).addToBackStack(null).commit();
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
        return rootView;
    }
}

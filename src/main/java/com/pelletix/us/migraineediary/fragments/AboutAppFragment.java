package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;

/**
 * Static About screen. A key listener on the root view handles Back.
 */
public class AboutAppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // for Back key to open drawer
        View view = inflater.inflate(R.layout.fragment_about_app, container, false);
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.about_app_title));
            ((HomeActivity) getActivity()).updateMenuItems(this);
        }
        if (getActivity() instanceof HomeActivity) {
            getActivity().setTitle(R.string.about_app_title);
        }

        // Acts only when Back is released, so the key-down is not handled twice. If isDrawerOpen()
        // is true, closeDrawer() runs and the event is consumed. Otherwise the event passes on.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (!(event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK)) {
                    return false;
                }
                if (((HomeActivity) getActivity()).isDrawerOpen()) {
                    ((HomeActivity) getActivity()).closeDrawer();
                    return true;
                }
                return false;
            }
        });
        return view;
    }
}

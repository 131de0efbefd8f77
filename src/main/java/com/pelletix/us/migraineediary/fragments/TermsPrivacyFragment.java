/*
 * Shows the terms and privacy content in two equal-width tabs. setupTabs registers the "terms" and
 * "privacy" tabs, and onTabChanged maps a tag to its container. showTabFragment then places
 * TermsFragment or PrivacyPolicyFragment in that container and marks the chosen tab through
 * highlightTab. The arguments pick the starting tab, and the back key either closes the drawer or
 * swaps in InfoFragment.
 */
package com.pelletix.us.migraineediary.fragments;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;

public class TermsPrivacyFragment extends android.support.v4.app.Fragment implements
        TabHost.OnTabChangeListener {

    private View rootView;
    private TabHost tabHost;

    /**
     * Inflates the custom indicator, sets its label and ties the tab to its content container id.
     */
    private TabHost.TabSpec buildTab(String tag, int labelID, int contentId) {
        Log.d("FragmentTabs", "buildTab(): tag=" + tag);

        View indicator = LayoutInflater.from(getActivity()).inflate(
                R.layout.tab,
                (ViewGroup) rootView.findViewById(android.R.id.tabs), false);
        TextView title = (TextView) indicator.findViewById(com.pelletix.us.migraineediary.R.id.text);
        title.setText(labelID);

        TabHost.TabSpec tabSpec = this.tabHost.newTabSpec(tag);
        tabSpec.setIndicator(indicator);
        tabSpec.setContent(contentId);
        return (tabSpec);
    }

    /**
     * A fragment is added only when none is found under the tag, and it replaces whatever is in
     * the tab's container; any other id is ignored.
     */
    private void showTabFragment(String tag, int id) {
        android.support.v4.app.FragmentManager fm = getFragmentManager();
        android.support.v4.app.Fragment fragment = fm.findFragmentByTag(tag);
        switch (id) {
            case com.pelletix.us.migraineediary.R.id.tab_1:
                if (fragment == null) {
                    fm.beginTransaction().replace(id, new TermsFragment()).commit();
                    // Index follows the addTab order: 0 for terms, 1 for privacy.
                    highlightTab(0);
                }
                break;
            case com.pelletix.us.migraineediary.R.id.tab_2:
                if (fragment == null) {
                    fm.beginTransaction().replace(id, new PrivacyPolicyFragment())
                            .commit();
                    highlightTab(1);
                }
                break;
            default:
        }
    }

    private void setupTabs() {
        this.tabHost.setup();
        tabHost.addTab(buildTab("terms",
                R.string.terms, com.pelletix.us.migraineediary.R.id.tab_1));
        tabHost.addTab(buildTab("privacy",
                R.string.privacy, com.pelletix.us.migraineediary.R.id.tab_2));
    }

    /**
     * Shows the second child of the indicator only for the current tab; each indicator root must
     * be a RelativeLayout with at least two children.
     */
    private void highlightTab(int currentTab) {
        for (int i = 0; i < this.tabHost.getTabWidget().getChildCount(); i++) {
            if (currentTab == i) {
                ((RelativeLayout) this.tabHost.getTabWidget().getChildAt(i))
                        .getChildAt(1).setVisibility(View.VISIBLE);
            } else {
                ((RelativeLayout) this.tabHost.getTabWidget().getChildAt(i))
                        .getChildAt(1).setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Inflated without a parent, which is why the lint warning is suppressed.
        this.rootView = inflater.inflate(
                com.pelletix.us.migraineediary.R.layout.fragment_terms_privacy, null);
        this.tabHost = (TabHost) this.rootView
                .findViewById(android.R.id.tabhost);

        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Each tab gets half the screen width, so a 1080 px wide screen gives 540 px per tab.
        int width = size.x;

        this.rootView.setFocusableInTouchMode(true);
        this.rootView.requestFocus();

        setupTabs();

        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = width / 2;
        }
        this.tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

        this.rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // The back key is always consumed: an open drawer closes; otherwise
                            // InfoFragment replaces the main container and is added to the back
                            // stack.
                            HomeActivity hm = (HomeActivity) getActivity();
                            if (hm.isDrawerOpen()) {
                                hm.closeDrawer();
                            } else {
                                android.support.v4.app.FragmentManager manager = getActivity().getSupportFragmentManager();
                                manager
                                        .beginTransaction()
                                        .replace(
                                                com.pelletix.us.migraineediary.R.id.fragmentMain,
                                                new InfoFragment())
                                        .addToBackStack(null)
                                        .commit();
                            }
                            return true;
                        default:
                    }
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);

        // The listener is attached before the start tab is chosen, so switching to tab 1 loads the
        // privacy content.
        this.tabHost.setOnTabChangedListener(this);
        // With no arguments, no tab content is loaded here.
        if (getArguments() != null) {
            if (getArguments()
                    .getBoolean("fromTermsConditions")) {
                this.tabHost.setCurrentTab(0);
                // Tab 0 is already current after setupTabs, so setCurrentTab(0) alone does not
                // fire the listener; the explicit call loads the terms content.
                this.onTabChanged("terms");
            } else {
                this.tabHost.setCurrentTab(1);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        HomeActivity hm = (HomeActivity) getActivity();
        hm.updateMenuItems(this);
    }

    /* Called when a tab is selected */
    @Override
    public void onTabChanged(String tabId) {
        Log.d("FragmentTabs", "onTabChanged(): tabId="
                + tabId);

        // Tags that match neither name are ignored.
        if ("terms".equals(tabId)) {
            showTabFragment(tabId, com.pelletix.us.migraineediary.R.id.tab_1);
        }
        if ("privacy".equals(tabId)) {
            showTabFragment(tabId, com.pelletix.us.migraineediary.R.id.tab_2);
        }
    }
}

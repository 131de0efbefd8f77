/*
 * Hosts two tabs in a FragmentTabHost: a calendar tab showing CalendarFragment and a by-date tab
 * showing DayListFragment.
 */
package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.us.migraineediary.R;

/**
 * Main Headaches tab.  Contains tabs for the calendar and the by-date list.
 */
public class HeadacheTabsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_headache_tabs, container, false);

		FragmentTabHost host = (FragmentTabHost)v.findViewById(android.R.id.tabhost);
		// setup must come before addTab; the child fragment manager keeps the tab fragments nested
		// inside this fragment.
		host.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

		host.addTab(host.newTabSpec("fragmentb").setIndicator(getContext().getResources().getString(R.string.fragment_calendar_header)), CalendarFragment.class, null);

		// Null arguments mean DayListFragment gets no "arg_dates" and starts from the current
		// date.
		host.addTab(host.newTabSpec("fragmentc").setIndicator(getContext().getResources().getString(R.string.fragment_bydate_header)), DayListFragment.class, null);
	    return v;
	}

}

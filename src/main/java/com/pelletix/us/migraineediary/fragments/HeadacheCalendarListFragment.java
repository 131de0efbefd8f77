/*
 * Lists headaches from one year before now to one year after now, newest first, and opens the pain
 * details editor for a tapped row. onCreateView reads the entries once into the entries field.
 * Both the EntryListAdapter and the click listener use that list, so list positions map directly
 * to its indices.
 */
package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.adapter.EntryListAdapter;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.reminder.Preferences;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows headache calendar displayed as list.
 */
public class HeadacheCalendarListFragment extends Fragment {

	private List<DiaryEntry> entries;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_headache_calendar_list,
				container, false);

		// Populate list view with headaches
		Date startDate, endDate;
		// start first moves back one year, then forward two, so the range spans one year on each
		// side of the current moment.
		Calendar start = Calendar.getInstance(Locale.getDefault());
		start.setFirstDayOfWeek(java.util.Calendar.SUNDAY);
		start.add(Calendar.YEAR, -1);
		startDate = start.getTime();
		start.add(Calendar.YEAR, 2);
		endDate = start.getTime();

		HeadacheDatabase db = HeadacheDatabase.getInstance(getActivity());
		entries = db.getHeadachesInRangeDesc(startDate, endDate);
		ListView calendar = (ListView) v.findViewById(R.id.calendarListView);

		// The same "sevre_pain_flag" preference DayListFragment reads, passed into the adapter.
		boolean severePainFlag = (Boolean) Preferences.getPreference(getActivity(),
				"sevre_pain_flag", false);

		calendar.setAdapter(new EntryListAdapter(getActivity(), entries, severePainFlag));

		// Set on list item click listener (click on calendar day)
		calendar.setOnItemClickListener(itemClickListener);

		return v;
	}

private final AdapterView.OnItemClickListener itemClickListener
= new AdapterView.OnItemClickListener(){
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Indexes the cached entries list; valid only while the adapter shows exactly this list in
		// the same order.
		DiaryEntry entry = entries.get(position);

		// Store entry object in MigraineApp

		((MigraineApp)getActivity().getApplication()).saveEntry(entry);

		// Open PainDetailsFragment
		PainDetailsFragment migraineEdit = new PainDetailsFragment();
		// As CalendarFragment.openEntry does, so the editor opens the stored entry.
		Bundle args = new Bundle();
		args.putBoolean("fromcalender", true);
		migraineEdit.setArguments(args);
		getActivity().getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragmentMain, migraineEdit)
				.addToBackStack(null)
				.commit();
	}
};

}

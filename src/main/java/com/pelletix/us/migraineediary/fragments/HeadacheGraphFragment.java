/*
 * Shows one CalendarGraphView for the current Sunday-to-Saturday week, with its edit button
 * hidden, inside a scroll container.
 */
package com.pelletix.us.migraineediary.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.custom.CalendarGraphView;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows weekly headache graph
 */
public class HeadacheGraphFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_headache_graph, container, false);
		ScrollView graphsContainer = (ScrollView) v.findViewById(R.id.graphScrollContainer);

		// Create week graph for the current week (Sunday to Saturday)
		Date start, end;
		Calendar week = Calendar.getInstance(Locale.getDefault());
		week.setFirstDayOfWeek(java.util.Calendar.SUNDAY);
		// Time fields are zeroed first, so start is Sunday at 00:00:00.000 and end is Saturday at
		// 00:00:00.000 of the same week, not the end of Saturday.
		week.set(Calendar.HOUR_OF_DAY, 0);
		week.set(Calendar.MINUTE, 0);
		week.set(Calendar.SECOND, 0);
		week.set(Calendar.MILLISECOND, 0);
		week.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		start = week.getTime();
		week.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		end = week.getTime();

		// A separate Calendar at the current moment is passed to the view; start and end only
		// bound the database query.
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setFirstDayOfWeek(java.util.Calendar.SUNDAY);
		CalendarGraphView week1  = new CalendarGraphView(getActivity(), cal,
				HeadacheDatabase.getInstance(getActivity()).getHeadachesInRange(start,end));

		week1.hideEditButton();
		graphsContainer.addView(week1);

		return v;
	}

}

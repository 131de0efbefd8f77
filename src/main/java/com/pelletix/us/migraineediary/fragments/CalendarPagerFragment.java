/*
 * Shows three pages in a ViewPager with a title indicator: list, calendar and graph, opening on
 * the calendar page. The optional "arg_dates" date read in onCreateView is passed on to the
 * CalendarFragment page under the same key. Page titles sit in a static array that is filled on
 * every view creation. LoadingTask shows a progress dialog while it runs and dismisses it when it
 * finishes. onResume registers the callback field with HomeActivity, and onPause clears it.
 */
package com.pelletix.us.migraineediary.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.adapter.MonthCalendarAdapter;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DateUtils;
import com.pelletix.us.migraineediary.viewpagerindicator.TitlePageIndicator;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarPagerFragment extends Fragment {

	private ViewPager pager;
	/**
	 * Public static flag shared by all instances; each onCreateView sets it to false.
	 */
	public static boolean initialized = false;
	private Runnable callback;
	/**
	 * Starts empty; getPageTitle takes the position modulo its length, so with length 0 it would
	 * throw ArithmeticException, and it must be filled before the indicator asks for titles.
	 */
	private static String[] pageTitles = {};
	private Date date;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		MonthCalendarAdapter.loadMonthNames(getActivity());

		if (getArguments() != null && getArguments().containsKey("arg_dates")) {
			date = (Date) getArguments().getSerializable("arg_dates");
		}

		Calendar queryTo = Calendar.getInstance(Locale.getDefault());

		if (date != null) {
			queryTo.setTime(date);
		}

		queryTo = DateUtils.truncateToDay(queryTo);
		queryTo.set(Calendar.DAY_OF_MONTH, 1);
		queryTo = DateUtils.endOfDay(queryTo);
		queryTo.set(Calendar.DAY_OF_MONTH,
				queryTo.getActualMaximum(Calendar.DAY_OF_MONTH));

		new LoadingTask(getActivity()).execute();
		// Titles are filled before the pager and indicator are bound below, which is when they are
		// first read.
		pageTitles = new String[3];
		pageTitles[0] = getResources().getString(R.string.fragment_calendar_pager_list);
		pageTitles[1] = getResources().getString(
				R.string.fragment_calendar_pager_calendar);
		pageTitles[2] = getResources().getString(R.string.fragment_calendar_pager_graph);

		View v = inflater.inflate(R.layout.fragment_calendar_pager, container,
				false);
		pager = (ViewPager) v.findViewById(R.id.pager);
		pager.setAdapter(new CalendarPagerAdapter(getChildFragmentManager()));

		TitlePageIndicator indicator = (TitlePageIndicator) v
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Index 1 is the calendar page in getItem.
		pager.setCurrentItem(1);

		initialized = false;

		return v;
	}

	public class CalendarPagerAdapter extends FragmentPagerAdapter {

		public CalendarPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		/**
		 * FragmentPagerAdapter calls this only for positions it has no fragment for yet; with
		 * getCount at 3, positions stay within 0 to 2.
		 */
		@Override
		public Fragment getItem(int position) {
			Bundle args;
			CalendarFragment cf;

			switch (position) {
			case 0:
				return new HeadacheCalendarListFragment();
			case 1:
				cf = new CalendarFragment();
				// The date is forwarded only when present, so without it CalendarFragment shows
				// the current month.
				if (date != null) {
					args = new Bundle();
					args.putSerializable("arg_dates", date);
					cf.setArguments(args);
				}

				return cf;
			case 2:
				return new HeadacheGraphFragment();
			}

			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position % pageTitles.length]
					.toUpperCase(AppUtils.getDefaultLocale());
		}

	}

	class LoadingTask extends AsyncTask<String, Void, String> {

		final Context context;
		ProgressDialog dialog;

		public LoadingTask(Context context) {
			this.context = context;
		}

		protected String doWork(String... params) {
			return "Executed";
		}

		/**
		 * Relies on onPreExecute having set dialog before this runs.
		 */
		protected void dismissDialog(String result) {
			dialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			return doWork(params);
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog(result);
		}

		@Override
		protected void onPreExecute() {
			// The empty title and the true argument give an indeterminate spinner with only the
			// loading message.
			dialog = ProgressDialog.show(context, "", context.getResources()
					.getString(R.string.loading_please_wait), true);
		}
	}

	@Override
	public void onResume() {

		((HomeActivity) getActivity()).setPendingAction(callback);
		super.onResume();
	}

	@Override
	public void onPause() {
		((HomeActivity) getActivity()).clearPendingAction();
		super.onPause();
	}

}

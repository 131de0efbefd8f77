/*
 * Shows every stored diary entry as a list split into one section per month and year, and opens
 * the pain details editor when a row is tapped. onCreateView binds views and reads arguments and
 * preferences through bindViews, then starts LoadEntriesTask. The task groups entries off the UI
 * thread with groupEntriesByMonth and hands the map to populateSections on the UI thread. Taps go
 * through itemClickListener into openEntry, which stores the chosen entry in MigraineApp before
 * showFragment swaps in the editor.
 */
package com.pelletix.us.migraineediary.fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.adapter.CalendarDay;
import com.pelletix.us.migraineediary.adapter.DayListAdapter;
import com.pelletix.us.migraineediary.adapter.HeadacheCalendarAdapter;
import com.pelletix.us.migraineediary.adapter.MonthCalendarAdapter;
import com.pelletix.us.migraineediary.adapter.SectionedAdapter;
import com.pelletix.us.migraineediary.custom.CalendarView;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.reminder.AnalyticsApplication;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DateUtils;
import com.pelletix.us.migraineediary.reminder.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class DayListFragment extends Fragment {
	private ListView listView;
	/**
	 * Read from the "sevre_pain_flag" preference in bindViews and passed to every DayListAdapter
	 * section; false until then.
	 */
	private Boolean severePainFlag;
	private Calendar calendar;
	/**
	 * Optional date from the "arg_dates" argument; when present, calendar starts from it instead
	 * of from now.
	 */
	private Date argDate;
	/**
	 * Date used for a new entry when openEntry gets position -1; if still null there,
	 * MonthCalendarAdapter.getCurrentDate() fills it.
	 */
	private Date selectedDate;
	private LinearLayout container;
	private ProgressBar progressBar;

	private TextView noLogsText;

	public DayListFragment() {
		this.severePainFlag = false;
	}

	/**
	 * Builds the month header rows for the sectioned list: bold black text on a padded
	 * gradient_light background.
	 */
	protected class SectionAdapter extends SectionedAdapter {
		@Override
		protected View createHeaderView(String text) {
			TextView result = new TextView(DayListFragment.this.getContext());
			int size = (int) DayListFragment.this.getActivity().getResources()
					.getDimension(R.dimen.dimen_5dp);
			result.setPadding(size, size, size, size);

			int color = ContextCompat.getColor(DayListFragment.this.getActivity(),
					R.color.gradient_light);
			result.setBackgroundColor(color);
			// The "header" tag marks this view as a section header row.
			result.setTag("header");
			result.setTypeface(Typeface.DEFAULT_BOLD);
			result.setText(text);
			result.setTextColor(ContextCompat
					.getColor(DayListFragment.this.getActivity(), R.color.black));

			return result;
		}
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			openEntry(view, position);
		}
	};

	/**
	 * Opens PainDetailsFragment either for a new entry (position -1) or for the DiaryEntry at
	 * position; "fromcalender" and "newfromcalender" tell the editor which case it is. If the item
	 * at position is not a DiaryEntry, the cast throws and the catch branch reads the tapped
	 * view's tag as a CalendarDay instead.
	 */
	private void openEntry(View view, int position) {

		try {
			// position = -1 means create a new Entry
			PainDetailsFragment migraineEdit = new PainDetailsFragment();
			Bundle args = new Bundle();
			args.putBoolean("fromcalender", true);

			// New-entry path: the flags are flipped so newfromcalender is true and fromcalender
			// false, and the date travels as a formatted string under "calenderdate".
			if (position == -1) {
				args.putBoolean("newfromcalender", true);
				args.putBoolean("fromcalender", false);
				if (selectedDate == null)
					selectedDate = MonthCalendarAdapter.getCurrentDate();

				args.putString("calenderdate",
						AppUtils.formatDateTimeSeconds(selectedDate));
			} else {
				args.putBoolean("newfromcalender", false);
				args.putBoolean("fromcalender", true);

				// Throws ClassCastException for any item that is not a DiaryEntry, which sends
				// control to the catch block below.
				DiaryEntry entry = (DiaryEntry) listView
						.getItemAtPosition(position);

				// Store entry object in MigraineApp

				MigraineApp app = (MigraineApp) getActivity().getApplication();
				// The entry reaches the editor only through MigraineApp; the Bundle carries flags
				// alone.
				app.saveEntry(entry);
				app.setCurrentEntry(entry);
			}

			// Open PainDetailsFragment

			migraineEdit.setArguments(args);

			showFragment(migraineEdit);

		} catch (ClassCastException e) {

			// clicked item is a calendar day, not an entry
			CalendarDay calDay = (CalendarDay) view.getTag();
			// The day is compared with the current instant in milliseconds, so only a date
			// strictly earlier than now creates an entry; any later date opens nothing.
			calendar = Calendar.getInstance(Locale.getDefault());

			// only past days allow to create new entry
			if (calDay.date.getTime() < calendar.getTimeInMillis()) {
				// Create a new entry
				DiaryEntry entry = new DiaryEntry();
				entry.date = calDay.date;

				MigraineApp app = (MigraineApp) getActivity().getApplication();
				app.addEntry(entry);

				// Unlike the other paths, this editor gets no arguments; the new entry reaches it
				// only through app.addEntry.
				PainDetailsFragment migraineEdit = new PainDetailsFragment();
				showFragment(migraineEdit);
			}
		}
	}

	/**
	 * Replaces the main container and adds the transaction to the back stack, so back returns to
	 * this list.
	 */
	private void showFragment(PainDetailsFragment fragment) {
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentMain, fragment).addToBackStack(null).commit();
	}

	private void populateSections(
			LinkedHashMap<String, List<DiaryEntry>> entryMap,
			SectionAdapter sectionAdapter) {
		for (String key : entryMap.keySet()) {
			List<DiaryEntry> entries = entryMap.get(key);
			// A null key becomes an empty header string instead of being passed on as null.
			key = key != null ? key : "";
			sectionAdapter.addSection(key, new DayListAdapter(getActivity(),
					entries, this.severePainFlag));
		}
		// Adapter and click listener are installed only after every section has been added.
		this.listView.setAdapter(sectionAdapter);
		this.listView.setOnItemClickListener(this.itemClickListener);
	}

	/**
	 * Must run before LoadEntriesTask starts, because the task's callbacks use container,
	 * progressBar and noLogsText bound here.
	 */
	private void bindViews(View v) {
		container = (LinearLayout) v.findViewById(R.id.container);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		noLogsText = (TextView) v.findViewById(R.id.txv_no_migraine_logged);

		getActivity().setTitle(getString(R.string.title_calendar));
		((HomeActivity) getActivity()).updateMenuItems(this);
		this.listView = ((ListView) v.findViewById(R.id.calendar_listview));
		// Focus on the root view lets the back-key listener set in onCreateView receive key
		// events.
		v.setFocusableInTouchMode(true);
		v.requestFocus();

		// Arguments are optional; without "arg_dates", argDate stays null and the current date is
		// used.
		if ((getArguments() != null) && (getArguments().containsKey("arg_dates"))) {
			this.argDate = ((Date) getArguments()
					.getSerializable("arg_dates"));
		}
		this.severePainFlag = ((Boolean) Preferences.getPreference(getActivity(),
				"sevre_pain_flag", false));
		this.calendar = Calendar.getInstance(Locale.getDefault());

		if (this.argDate != null) {
			this.calendar.setTime(this.argDate);
		}

		this.calendar = DateUtils.getStartOfPeriod(this.calendar);
		this.calendar.set(Calendar.DATE, 1);
		this.calendar = DateUtils.getEndOfPeriod(this.calendar);
		this.calendar.set(Calendar.DATE, this.calendar.getActualMaximum(Calendar.DATE));
		this.calendar = Calendar.getInstance(Locale.getDefault());
		if (this.argDate != null)
			this.calendar.setTime(this.argDate);
	}

	/**
	 * Loads every headache from HeadacheDatabase and groups them by their "MMMM yyyy" label, so
	 * two entries from different days of one month share a key. LinkedHashMap keeps keys in
	 * first-seen order: section order follows the order getAllHeadaches returns, and a month seen
	 * again later joins its earlier section.
	 */
	private LinkedHashMap<String, List<DiaryEntry>> groupEntriesByMonth() {
		LinkedHashMap<String, List<DiaryEntry>> out = new LinkedHashMap<String, List<DiaryEntry>>();

		HeadacheDatabase db = HeadacheDatabase.getInstance(getActivity());
		ArrayList<DiaryEntry> entries = db.getAllHeadaches();

		// Month names come from the default locale, so header text changes with the device
		// language.
		SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

		for (DiaryEntry entry : entries) {
			String monthYear = format.format(entry.date);
			if (!out.containsKey(monthYear)) {
				out.put(monthYear, new ArrayList<DiaryEntry>());
			}
			out.get(monthYear).add(entry);
		}

		return out;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((HomeActivity) getActivity()).syncNavIcons();
		View view = inflater.inflate(R.layout.fragment_day_list, container,false);

		// Sends one analytics event, with this tab's category, action and label, each time the
		// view is created.
		AnalyticsApplication.getInstance().sendEvent(
				getResources().getString(R.string.date_tab_event_category),
				getResources().getString(R.string.date_tab_event_action),
				getResources().getString(R.string.date_tab_event_label));
		bindViews(view);

		this.calendar = DateUtils.getStartOfPeriod(this.calendar);

		// The database read runs off the UI thread; the list fills in later, in onPostExecute.
		new LoadEntriesTask().execute();

		// back button click handling
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-up events are handled; key-down events and other keys return false, so
				// normal handling continues.
				if (event.getAction() != KeyEvent.ACTION_UP) {
					return false;
				} else {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Back with the drawer closed replaces this screen with
						// MyMigraineFragment; with the drawer open it only closes the drawer. Both
						// cases return true and consume the key.
						if (!((HomeActivity) getActivity()).isDrawerOpen()) {
							getActivity().getSupportFragmentManager().beginTransaction()
									.replace(R.id.fragmentMain,
											new MyMigraineFragment())
									.addToBackStack(null).commit();
						} else {
							((HomeActivity) getActivity()).closeDrawer();
						}
					} else {
						return false;
					}
					return true;
				}
			}
		});

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Resets the shared static flags in HeadacheCalendarAdapter and CalendarView to false
		// whenever this fragment pauses.
		HeadacheCalendarAdapter.severityMode = false;
		CalendarView.editMode = false;
	}

	/**
	 * Runs groupEntriesByMonth in doInBackground and passes the result to showEntries on the UI
	 * thread; the SectionAdapter it creates is kept in a field so the UI-thread step can fill it.
	 */
	private class LoadEntriesTask extends AsyncTask<Void, Void, LinkedHashMap<String, List<DiaryEntry>>> {
		private DayListFragment.SectionAdapter sectionAdapter;

		@Override
		protected void onPreExecute() {
			if (progressBar != null && container.getVisibility() == View.GONE
					&& progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected LinkedHashMap<String, List<DiaryEntry>> doInBackground(Void... params) {
			sectionAdapter = new SectionAdapter();
			return groupEntriesByMonth();
		}

		@Override
		protected void onPostExecute(LinkedHashMap<String, List<DiaryEntry>> result) {
			showEntries(result);
		}

		protected void showEntries(LinkedHashMap<String, List<DiaryEntry>> result) {
			super.onPostExecute(result);

			// The no-logs text is hidden only when at least one month was found; with an empty map
			// it keeps its layout visibility.
			if (result != null && result.size() > 0) {
				noLogsText.setVisibility(View.GONE);
			}

			// The progress bar is swapped for the list container only when the container is still
			// GONE and the bar is showing.
			if (progressBar != null && container.getVisibility() == View.GONE
					&& progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
				container.setVisibility(View.VISIBLE);
			}

			populateSections(result, sectionAdapter);
		}
	}
}

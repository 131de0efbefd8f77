/*
 * Shows one month of headache entries as a calendar grid, with the entries for a chosen day listed
 * below it, and opens a pain-details screen to view or add an entry. initViews finds the views,
 * reads the optional "arg_dates" date, computes the first and last instant of that month and
 * starts LoadDatesTask. Its background step fills monthEntries and entries. Back on the UI thread,
 * setupAdapters builds the calendar adapter and view, and setupViews then attaches them, so both
 * depend on fields that initViews and the task have filled. Tapping a day marks it and reloads the
 * list through loadEntries. Tapping an entry or the add button goes through openEntry and
 * replaceFragment, which swaps R.id.fragmentMain and adds the change to the back stack.
 */
package com.pelletix.us.migraineediary.fragments;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelletix.us.migraineediary.MigraineApp;
import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.activities.HomeActivity;
import com.pelletix.us.migraineediary.adapter.CalendarDay;
import com.pelletix.us.migraineediary.adapter.EntryListAdapter;
import com.pelletix.us.migraineediary.adapter.HeadacheCalendarAdapter;
import com.pelletix.us.migraineediary.adapter.MonthCalendarAdapter;
import com.pelletix.us.migraineediary.custom.CalendarView;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.reminder.AnalyticsApplication;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DateUtils;
import com.pelletix.us.migraineediary.reminder.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class CalendarFragment extends Fragment {

	private LinearLayout content;
	private ProgressBar progressBar;
	private HeadacheCalendarAdapter calendarAdapter;
	private EntryListAdapter listAdapter;
	private ListView listView;
	/**
	 * Backing list shared with EntryListAdapter; loadEntries and LoadDatesTask clear and refill it
	 * in place, so the reference itself never changes.
	 */
	private final ArrayList<DiaryEntry> entries = new ArrayList<DiaryEntry>();
	private Button addButton;
	private LinearLayout calendarContainer;
	private HeadacheDatabase dao;
	/**
	 * Day last tapped that passed the date checks in dayClickListener; while it is null, openEntry
	 * falls back to MonthCalendarAdapter.getCurrentDate().
	 */
	private Date selectedDate;
	/**
	 * After initViews this holds midnight of the start day (today, or argDate when given), and
	 * setupAdapters hands it to both the calendar adapter and CalendarView; the fallback path in
	 * openEntry overwrites it with the current time.
	 */
	private Calendar calendar;
	private CalendarView calendarView;
	private ArrayList<DiaryEntry> monthEntries = new ArrayList<DiaryEntry>();
	/**
	 * Loaded from the "sevre_pain_flag" preference with default false and passed to both adapters.
	 */
	private Boolean severePainFlag = false;
	private LinearLayout footer;
	/**
	 * Optional date from the "arg_dates" argument; when set it picks the month shown instead of
	 * the current one.
	 */
	private Date argDate;

	private final AdapterView.OnItemClickListener dayClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Only month, year, day, hour and minute are set here, so the cutoff's seconds and
			// milliseconds keep the values of the moment of the tap.
			final Calendar cutoff = Calendar.getInstance();
            cutoff.set(Calendar.MONTH, 11);
            cutoff.set(Calendar.YEAR,2014);
            cutoff.set(Calendar.DATE, 31);
            cutoff.set(Calendar.HOUR_OF_DAY,23);
            cutoff.set(Calendar.MINUTE,59);
            final Date cutoffDate = cutoff.getTime();



            // Clears the marker on every cell first, so after this tap at most the tapped day
            // carries pain value 1.
            for(int i =0 ; i < calendarAdapter.getCount();i++){
				calendarAdapter.getDay(i).setPain(0);
			}




            // A day is accepted only if it lies after the fixed cutoff and not after now; the
            // equals test matches only the exact same millisecond, so past days pass through
            // after().
            if(cutoffDate.before(calendarAdapter.getDay(position).date) && (new Date().after(calendarAdapter.getDay(position).date) || new Date().equals(calendarAdapter.getDay(position).date))) {


				loadEntries(calendarAdapter.getDay(position).date);
				selectedDate = calendarAdapter.getDay(position).date;
				view.setEnabled(true);
				// The footer with the add button is shown only for accepted days.
				footer.setVisibility(View.VISIBLE);
				calendarAdapter.getDay(position).setPain(1);
			} else {


				// Rejected days are still highlighted, but the cell is disabled and the footer
				// hidden, so no entry can be added for that day.
				calendarAdapter.getDay(position).setPain(1);
				view.setEnabled(false);
				footer.setVisibility(View.GONE);

			}
			// Redraws the grid with the new markers and also fires the observer registered in
			// setupAdapters.
			calendarAdapter.notifyDataSetChanged();
		}
	};

	private final AdapterView.OnItemClickListener entryClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			openEntry(view, position);
		}

	};

	/**
	 * Position -1 comes from the add button and means a new entry; any other position is a row of
	 * the day list.
	 */
	private void openEntry(View view, int position) {

		try {
			PainDetailsFragment frag = new PainDetailsFragment();
			Bundle args = new Bundle();
			args.putBoolean("fromcalender", true);
			// For a new entry the arguments carry newfromcalender true, fromcalender false and
			// calenderdate as the selected day formatted with seconds.
			if (position == -1) {
				args.putBoolean("newfromcalender", true);
				args.putBoolean("fromcalender", false);
				if (selectedDate == null) {
					selectedDate = MonthCalendarAdapter.getCurrentDate();

				}
				args.putString("calenderdate",
						AppUtils.formatDateTimeSeconds(selectedDate));
			} else {
				args.putBoolean("newfromcalender", false);
				args.putBoolean("fromcalender", true);

				// An existing entry is saved and set as current on the application object, so
				// PainDetailsFragment gets it from there rather than from the arguments.
				DiaryEntry entry = (DiaryEntry) listView
						.getItemAtPosition(position);
				MigraineApp app = (MigraineApp) getActivity().getApplication();

				app.saveEntry(entry);
				app.setCurrentEntry(entry);

			}
			frag.setArguments(args);
			replaceFragment(frag);
		} catch (ClassCastException e) {

			// If a cast in the try block fails, the clicked view's tag is read as a CalendarDay;
			// only a day strictly before now gets a fresh DiaryEntry with that date, made current
			// and opened without arguments, and otherwise nothing happens.
			CalendarDay day = (CalendarDay) view.getTag();
			calendar = Calendar.getInstance(Locale.getDefault());
			if (day.date.getTime() < calendar.getTimeInMillis()) {
				DiaryEntry entry = new DiaryEntry();
				entry.date = day.date;
				((MigraineApp) getActivity().getApplication()).setCurrentEntry(entry);
				replaceFragment(new PainDetailsFragment());
			}

		}
	}

	/**
	 * Adding to the back stack lets Back return to this calendar from the details screen.
	 */
	private void replaceFragment(PainDetailsFragment fragment) {
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMain, fragment)
				.addToBackStack(null).commit();
	}

	/**
	 * The day is turned into the database's day key by AppUtils.formatDate, and a new adapter is
	 * set each time so the list shows the refilled entries.
	 */
	private void loadEntries(Date d) {
		// Query for entries for the given day and display them in the list

		entries.clear();

		ArrayList<DiaryEntry> list = dao.getHeadachesByDay(AppUtils
				.formatDate(d));
		// Sorts ascending by entry date; Collections.sort is stable, so entries with equal dates
		// keep the order the query returned.
		Collections.sort(list, new Comparator<DiaryEntry>() {
			@Override
			public int compare(final DiaryEntry object1, final DiaryEntry object2) {
				return object1.date.compareTo(object2.date);
			}
		});

		entries.addAll(list);

		listAdapter = new EntryListAdapter(getActivity(), entries,
				severePainFlag);
		listView.setAdapter(listAdapter);

	}

	/**
	 * Must run after setupAdapters, because it adds calendarView, which setupAdapters creates.
	 */
	private void setupViews() {
		listAdapter = new EntryListAdapter(getActivity(), entries,
				severePainFlag);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(entryClickListener);
		calendarContainer.addView(calendarView);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openEntry(v, -1);
			}

		});

	}

	private void initViews(View v) {

        content = (LinearLayout) v.findViewById(R.id.container);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		getActivity().setTitle(
				getString(R.string.title_calendar));


		((HomeActivity) getActivity()).updateMenuItems(this);


		listView = (ListView) v.findViewById(R.id.calendar_listview);
		addButton = (Button) v.findViewById(R.id.add_migraine_calender);
		calendarContainer = (LinearLayout) v
				.findViewById(R.id.calendarViewContainer);
		footer = (LinearLayout) v
				.findViewById(R.id.headacheCalenderFooterLayout);


		// Taking focus lets the root view receive the Back key events handled by the listener set
		// in onCreateView.
		v.setFocusableInTouchMode(true);
		v.requestFocus();

		if (getArguments() != null && getArguments().containsKey("arg_dates")) {
			argDate = (Date) getArguments().getSerializable("arg_dates");
		}

		dao = HeadacheDatabase.getInstance(getActivity());
		// Preferences.getPreference returns an Object here, so the stored value is cast to
		// Boolean.
		severePainFlag = (Boolean) Preferences.getPreference(getActivity(),"sevre_pain_flag",false);
		calendar = Calendar.getInstance(Locale.getDefault());

		if (argDate != null) {
			calendar.setTime(argDate);
		}

		// Set the start date to the beginning of the calendar month
		calendar = DateUtils.truncateToDay(calendar);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		Date from = calendar.getTime();

		// Set the end date to the end of the calendar month
		calendar = DateUtils.endOfDay(calendar);
		// Example for a 30-day month: from is day 1 at midnight and to is day 30 at the time
		// endOfDay sets; setting the day field keeps that time.
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		Date to = calendar.getTime();

		// Reset to the start day itself at midnight, not day 1; this is the calendar the adapters
		// receive.
		calendar = Calendar.getInstance(Locale.getDefault());

		if (argDate != null) {
			calendar.setTime(argDate);
		}

		calendar = DateUtils.truncateToDay(calendar);


		// from and to arrive as dates[0] and dates[1] in queryDates.
		new LoadDatesTask().execute(from, to);

	}

	private class LoadDatesTask extends AsyncTask<Date, Void, Void> {

		/**
		 * Runs on a background thread and writes monthEntries and entries, which finishLoad then
		 * reads on the UI thread. The list is filled with the current day's entries even when
		 * argDate selects another month.
		 */
		protected Void queryDates(final Date... dates) {

			monthEntries = dao.getHeadachesInRange(dates[0], dates[1]);
			entries.clear();
			ArrayList<DiaryEntry> list = dao.getHeadachesByDay(AppUtils
					.formatDate(new Date()));
			Collections.sort(list, new Comparator<DiaryEntry>() {
				@Override
				public int compare(final DiaryEntry object1, final DiaryEntry object2) {
					return object1.date.compareTo(object2.date);
				}
			});

			entries.addAll(list);
			return null;
		}

		/**
		 * The progress bar is swapped for the content only when content is GONE and the bar is
		 * VISIBLE. After that, adapters must be built before setupViews attaches calendarView.
		 */
		protected void finishLoad(final Void result) {
			super.onPostExecute(result);

			if (progressBar != null) {
                if(content.getVisibility() == View.GONE && progressBar.getVisibility() == View.VISIBLE){
                    progressBar.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                }
            }

			setupAdapters();
			setupViews();
		}

		@Override
		protected Void doInBackground(Date... dates) {
			return queryDates(dates);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishLoad(result);
		}

		@Override
		protected void onPreExecute() {
			if (progressBar != null) {
                if(content.getVisibility() == View.GONE && progressBar.getVisibility() == View.VISIBLE){
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
		}
	}

	private void setupAdapters() {
		// Read again here, so a preference change made after initViews still applies to the
		// adapters.
		severePainFlag = (Boolean) Preferences.getPreference(getActivity(), "sevre_pain_flag", false);
		
		calendarAdapter = new HeadacheCalendarAdapter(getActivity(),calendar,
				monthEntries, severePainFlag);

		calendarView = new CalendarView(getActivity(), calendar, calendarAdapter,
				footer);
		// Highlights the first cell whose type is "CURRENT", ignoring case, by giving it pain
		// value 1; break stops after the first match.
		int count = calendarAdapter.getCount();
		for (int i = 0; i < count; i++) {
			if (calendarAdapter.getDay(i).type.equalsIgnoreCase("CURRENT")){
				calendarAdapter.getDay(i).setPain(1);
				break;
			}}
		calendarAdapter.notifyDataSetChanged();
		calendarAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();

				Calendar queryTo = Calendar.getInstance(Locale.getDefault());
				queryTo.setTime(calendarAdapter.getFirstDayOfMonth());

				queryTo = DateUtils.truncateToDay(queryTo);
				queryTo.set(Calendar.DAY_OF_MONTH, 1);
				queryTo.setTime(calendarAdapter.getLastDayOfMonth());
				queryTo = DateUtils.endOfDay(queryTo);
				queryTo.set(Calendar.DAY_OF_MONTH,
						queryTo.getActualMaximum(Calendar.DAY_OF_MONTH));


			}
		});



		// Day taps on the grid go to dayClickListener, which moves the highlight and reloads the
		// list.
		calendarView.setOnItemClickListener(dayClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 ((HomeActivity) getActivity()).syncNavIcons();
		View v = inflater.inflate(R.layout.fragment_headache_calendar,
				container, false);

		// Sends one analytics event, built from three string resources, each time the view is
		// created.
		AnalyticsApplication.getInstance().sendEvent(getResources().getString(R.string.calendar_tab_event_category),getResources().getString(R.string.calendar_tab_event_action),getResources().getString(R.string.calendar_tab_event_label));

		initViews(v);
		v.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, final int keyCode, KeyEvent event) {

				boolean handled = false;
				// The key is handled on ACTION_UP only and is always consumed. With the drawer
				// open it calls closeDrawer; otherwise MyMigraineFragment replaces this fragment in
				// R.id.fragmentMain.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:

						if (((HomeActivity) getActivity()).isDrawerOpen()) {
							((HomeActivity) getActivity()).closeDrawer();
							handled = true;
						} else {
                            getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fragmentMain,
											new MyMigraineFragment())
                                    .addToBackStack(null)
                                    .commit();
							handled = true;
						}

						break;
					}
				}

				return handled;

			}
		});
		return v;
	}

	@Override
	public void onPause() {
		// These are static, so they are shared by every calendar; resetting them on pause makes
		// the next calendar start with both modes off.
		HeadacheCalendarAdapter.severityMode = false;
		CalendarView.editMode = false;
		super.onPause();
	}

}

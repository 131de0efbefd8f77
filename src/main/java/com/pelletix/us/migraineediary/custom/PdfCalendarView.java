/*
 * Builds an off-screen month calendar for a PDF report. It lays out a fixed grid of six rows of
 * seven cells, filled with leading blanks, one numbered cell per day and trailing blanks. It then
 * paints each day that has a diary entry with a colour for that day's pain level. The constructor
 * does all the work in order, since markEntryColors indexes into the cell list that layoutDays
 * creates; getView returns the finished layout.
 */
package com.pelletix.us.migraineediary.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.Preferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("InflateParams")
public class PdfCalendarView {
	private final LayoutInflater inflater;
	private final Context context;
	private final List<DiaryEntry> entries;
	private final List<LinearLayout> weeks;
	private final Calendar calendar;
	/**
	 * Holds only the numbered day cells, so the cell for day d sits at index d - 1.
	 */
	private List<View> cellViews;
	private final LinearLayout root;
	private final HeadacheDatabase headacheDatabase;

	public PdfCalendarView(Context context, int month, int year, List<DiaryEntry> entries) {

		this.context = context;
		this.entries = entries;
		inflater = LayoutInflater.from(context);
		root = (LinearLayout) inflater.inflate(R.layout.custom_pdf_calendar_view, null);
		LinearLayout daysLayout = (LinearLayout) root.findViewById(R.id.daysLayout);
		weeks = new ArrayList<LinearLayout>();
		headacheDatabase = HeadacheDatabase.getInstance(this.context);

		// Add weeks to days layout
		for (int i = 0; i < 6; i++) {
			// Create new week layout
			LinearLayout weekLayout = new LinearLayout(context);
			// Six rows of 140 pixels fit any month, since the first day sits at most six cells in
			// and 6 + 31 = 37 ≤ 42.
			weeks.add(weekLayout);
			// Add the week to the days layout
			daysLayout.addView(weekLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 140));
		}

		// Set up calendar right
		calendar = Calendar.getInstance(AppUtils.getDefaultLocale());
		calendar.set(Calendar.YEAR, year);
		// Calendar months count from 0, so month must be 0 for January; the grid starts at day 1
		// of that month.
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Set month header
		TextView calendHead = (TextView) root.findViewById(R.id.pdfCalendarHeader);
		DateFormat headf = new SimpleDateFormat("MMMM yyyy", AppUtils.getDefaultLocale());
		String headDate = headf.format(calendar.getTime());
		calendHead.setText(headDate);
		// Set day views/cells
		layoutDays();

		markEntryColors();
	}

	private void addDayCell(int day) {
		View dayCell = inflater.inflate(R.layout.custom_pdf_calendar_cell, null);
		cellViews.add(dayCell);
		// Set view's text to day of month
		TextView dateNumberText = (TextView) dayCell.findViewById(R.id.pdf_cell_day_number);
		dateNumberText.setText(String.valueOf(day));
		// Add cell
		if (findWeekWithSpace() != null) {
			// Cells are 120 pixels wide; findWeekWithSpace is asked twice but returns the same row
			// both times because nothing is added in between.
			findWeekWithSpace().addView(dayCell, new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	private void layoutDays() {

		// The day of the week that this month starts at
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// Adjust day so first day of week starts in first row
		day--;
		// Add blank days
		for (int i = 0; i < day; i++) {
			// Blanks give a Sunday-first grid: DAY_OF_WEEK runs from 1 for Sunday, so a month
			// starting on Wednesday (4) gets three blanks.
			addBlankCell();
		}
		// Created after the leading blanks, which addBlankCell never records, so day cells stay at
		// index day - 1.
		cellViews = new ArrayList<View>();
		// Add actual days
		for (int i = 1; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 1; i++) {
			addDayCell(i);
		}

		// Add more blank cells to fill the number of cells
		final int numCells = 42;
		// Get remaining number of days after adding start days and
		// actual days of month
		int numBlankCells = numCells - day - calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Pads to exactly 42 cells; for a 31-day month starting on Wednesday that is 42 - 3 - 31 =
		// 8 trailing blanks.
		for (int i = 0; i < numBlankCells; i++) {
			addBlankCell();
		}
	}

	private void markEntryColors() {

		//get severe pain flag
		final boolean isSevrePain = (Boolean) Preferences.getPreference(context, "sevre_pain_flag", false);

		for (DiaryEntry entry : entries) {
			Calendar cal = Calendar.getInstance();

			cal.setTime(entry.date);
						
			// Entries must fall in the shown month, because only the day of the month picks the
			// cell.
			View cell = cellViews.get(cal.get(Calendar.DAY_OF_MONTH)-1);
			
			final String dateString = AppUtils.formatDate(entry.date);
	    	
	    	int painlevel;
	    	// The preference picks which database lookup gives the day's level; the level is
	    	// looked up by the entry's date, so repeat entries for one day repaint the same cell.
	    	if(isSevrePain)
	    	{
	    		painlevel = headacheDatabase.getMaxScoreForDay(entry.date);
	    	}
	    	else
	    	{
	    		painlevel = headacheDatabase.getMaxPainByDay(dateString);
	    	}
			
			GradientDrawable gd = new GradientDrawable();
			int colorFromNum = CellDrawables.getPainColor(context, painlevel);
			gd.setColor(colorFromNum);
			cell.setBackground(gd);
			TextView dateView = (TextView) cell.findViewById(R.id.pdf_cell_day_number);
			dateView.setTextColor(ContextCompat.getColor(context, R.color.white));
		}
	}

	@SuppressWarnings("deprecation")
	private void addBlankCell() {
		View blankView = new View(context);
		blankView.setBackgroundResource(R.drawable.shape_pdf_calendar_cell_gray);
		// Add cell
		if (findWeekWithSpace() != null) {
			findWeekWithSpace().addView(blankView, new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Returns the first row with fewer than seven children, or null once all six rows are full.
	 */
	private LinearLayout findWeekWithSpace() {
		for (LinearLayout week : weeks) {
			if (week.getChildCount() < 7) {
				return week;
			}
		}
		return null;
	}

	public View getView() {
		return root;
	}

}

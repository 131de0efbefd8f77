/*
 * Shows one week of headache data: a label with month, year and week number, two summary numbers,
 * and a GraphView drawn from the week's diary entries and status. The previous and next controls
 * move the stored Calendar by one week and call updateCalendar. updateCalendar works out the
 * Sunday-to-Saturday range, loads entries, summary and weekly status from HeadacheDatabase, and
 * hands them to the graph. The same Calendar instance is given to GraphView, which changes its day
 * of week while filling the week.
 */
package com.pelletix.us.migraineediary.custom;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.reminder.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarGraphView extends LinearLayout {

    /**
     * Views
     */
    private ImageView editButton;
    private Button monthButton;
    private GraphView graphView;
    private TextView headacheCountText;
    private TextView hoursText;

    /**
     * Data
     */
    private final Calendar calendar;
    private ArrayList<DiaryEntry> entries;

    /**
     * Context
     */
    private final Context context;

    /**
     * Date helper
     */
    private final DateUtils dateHelper = new DateUtils();


    /**
     * Both controls step the Calendar by one week, then rebuild the label, summary and graph at
     * once.
     */
    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.calendarPrevMonth:
                    calendar.add(Calendar.WEEK_OF_YEAR, -1);
                    updateCalendar();
                    break;

                case R.id.calendarNextMonth:
                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                    updateCalendar();
                    break;
            }
        }
    };

    public CalendarGraphView(final Context context, final Calendar calendar, final ArrayList<DiaryEntry> entries) {
        super(context);
        this.context = context;
        this.entries = entries;
        this.calendar = calendar;
        initViews();
    }

    /**
     * Fills the two summary texts for the range the graph uses: the headache count and the summed
     * migraine durations, each shown as the plain number the database returns.
     */
    private void updateSummary(final Date firstDay, final Date lastDay) {
        final HeadacheDatabase dbInstance = HeadacheDatabase.getInstance(context);

        headacheCountText.setText(String.valueOf(dbInstance.countHeadaches(firstDay, lastDay)));
        hoursText.setText(String.valueOf(dbInstance.sumMigraineDurations(firstDay, lastDay)));
    }

    private void initViews() {
        inflate(context, R.layout.view_calendar_graph, this);

        headacheCountText = (TextView) findViewById(R.id.numberOfRegisteredHeadaches);
        hoursText = (TextView) findViewById(R.id.totalHeadacheHours);

        ((ImageView) findViewById(R.id.calendarPrevMonth)).setOnClickListener(clickListener);

        monthButton = (Button) findViewById(R.id.calendarCurrentMonth);
        ((ImageView) findViewById(R.id.calendarNextMonth)).setOnClickListener(clickListener);

        editButton = (ImageView) findViewById(R.id.calendarEditPeriod);
        graphView= (GraphView) findViewById(R.id.calendarGraph);

        // Runs once here so the label, summary and graph are filled before the view is first
        // shown; after that only the week controls call it.
        updateCalendar();
    }

    private void updateCalendar() {
        String text = dateHelper.formatDate("MMMM yyyy", calendar.getTime()) + ", "
                      + context.getResources().getString(R.string.graph_calendar_view_week) + " "
                      + calendar.get(Calendar.WEEK_OF_YEAR);

        monthButton.setText(text);

        // Works on copies, so setting Sunday and Saturday here leaves the navigation Calendar's
        // own day untouched.
        final Calendar tempCal = DateUtils.startOf(calendar);
        tempCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        final Date weekStart = tempCal.getTime();

        final Calendar endCal = DateUtils.endOf(tempCal);
        endCal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        final Date weekEnd = endCal.getTime();

        final HeadacheDatabase dbInstance = HeadacheDatabase.getInstance(getContext());
        // Replaces the entries passed to the constructor with those stored for this week.
        entries = dbInstance.getHeadachesInRange(weekStart, weekEnd);

        updateSummary(weekStart, weekEnd);

        // Status is queried with epoch milliseconds; GraphView reads it per day of week, with
        // index 0 for Sunday.
        final Integer[] weeklyStatus = HeadacheDatabase
                .getInstance(getContext()).getWeeklyStatus(weekStart.getTime(), weekEnd.getTime());

        // Passes the navigation Calendar itself, not the Sunday copy, so GraphView's day-of-week
        // changes land on it.
        graphView.setWeekData(calendar, entries, weeklyStatus);
    }

    public void hideEditButton() {
        editButton.setVisibility(View.GONE);
    }
}

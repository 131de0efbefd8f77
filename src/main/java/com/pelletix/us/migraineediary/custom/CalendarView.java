/*
 * Shows a month grid whose cells come from a MonthCalendarAdapter, with previous and next controls
 * that move the stored Calendar by a month and an optional edit-period toggle. Each move updates
 * the Calendar, hides the summary layout and calls refresh. refresh relabels the header, points
 * the adapter at the new month, re-attaches it to the grid, and shows the summary again only for
 * the current month. When the adapter is a CalendarMedicineAdapter and the fragment listener is a
 * MedicineCalendarFragment, refresh also asks that fragment to reload intakes. Edit mode is a
 * static flag that every CalendarView shares.
 */
package com.pelletix.us.migraineediary.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.adapter.CalendarMedicineAdapter;
import com.pelletix.us.migraineediary.adapter.HeadacheCalendarAdapter;
import com.pelletix.us.migraineediary.adapter.MonthCalendarAdapter;
import com.pelletix.us.migraineediary.fragments.CalendarPagerFragment;
import com.pelletix.us.migraineediary.fragments.MedicineCalendarFragment;
import com.pelletix.us.migraineediary.reminder.DateUtils;
import com.pelletix.us.migraineediary.reminder.Preferences;

import java.util.Calendar;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class CalendarView extends FrameLayout {

    /**
     * Views
     */
    private LinearLayout mainLayout;
    private LinearLayout headerLayout;
    private ImageView prevButton;
    private Button monthButton;
    private ImageView editButton;
    private GridView calendarGrid;
    private LinearLayout summaryLayout;

    /**
     * Data
     */
    private final MonthCalendarAdapter adapter;
    private final Calendar calendar;
    /**
     * Static and public, so its value is shared by every CalendarView and outlives each one;
     * EditPeriodClickListener flips it.
     */
    public static boolean editMode = false;
    /**
     * Read once from Preferences in initViews; it gates both the edit button's visibility and
     * whether its clicks do anything.
     */
    private boolean showEditPeriods;

    /**
     * Context
     */
    private final Context context;

    /**
     * Date helper
     */
    private final DateUtils dateHelper = new DateUtils();
    /**
     * Set only by the fragment constructor; the summary-layout constructor leaves it null, which
     * makes refresh skip the intake reload.
     */
    private Fragment listener;

    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.calendarPrevMonth:
                    showPreviousMonth();
                    break;

                case R.id.calendarNextMonth:
                    showNextMonth();
                    break;
            }
        }
    };

    /**
     * Keeps a fragment listener. There is no summary to show: summaryLayout is a layout of its own
     * that is never shown, so month navigation can hide it as it does the caller's.
     */
    public CalendarView(final Context context, final Calendar calendar, final MonthCalendarAdapter adapter, final Fragment listener) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        this.calendar = calendar;
        this.listener = listener;
        this.summaryLayout = new LinearLayout(context);
        initViews();
    }

    /**
     * Uses the caller's summary layout, which refresh shows for the current month and hides
     * otherwise; no fragment listener is kept.
     */
    public CalendarView(final Context context, final Calendar calendar, final MonthCalendarAdapter adapter, final LinearLayout summaryLayout) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        this.calendar = calendar;
        this.summaryLayout = summaryLayout;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.view_calendar, this);

        mainLayout = (LinearLayout) findViewById(R.id.view_calendar_main_layout);
        headerLayout = (LinearLayout) findViewById(R.id.view_calendar_header_layout);

        prevButton = (ImageView) findViewById(R.id.calendarPrevMonth);
        prevButton.setOnClickListener(clickListener);

        monthButton = (Button) findViewById(R.id.calendarCurrentMonth);
        monthButton.setText(dateHelper.formatDate("MMMM yyyy", calendar.getTime()));

        ((ImageView) findViewById(R.id.calendarNextMonth)).setOnClickListener(clickListener);
        monthButton.setOnClickListener(clickListener);

        editButton = (ImageView) findViewById(R.id.calendarEditPeriod);
        // Starts hidden and is shown only when showEditPeriods is true, the one case in which a
        // click toggles edit mode.
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(new EditPeriodClickListener());


        showEditPeriods = new Preferences(context).isShowPeriod();
        if (showEditPeriods) {
            editButton.setVisibility(View.VISIBLE);
        }

        calendarGrid = (GridView) findViewById(R.id.calendarGrid);

        // The adapter gets the Calendar before it is attached, so the grid's first layout already
        // shows that month.
        adapter.setCalendar(calendar);
        calendarGrid.setAdapter(adapter);
    }

    private void refresh() {
        monthButton.setText(dateHelper.formatDate("MMMM yyyy", calendar.getTime()));
        adapter.setCalendar(calendar);
        // Setting the same adapter again makes the grid rebuild its cells for the month now in the
        // Calendar.
        calendarGrid.setAdapter(adapter);

        // Compares month and year with today's: showing March of this year shows the summary,
        // March of last year hides it.
        if ((Calendar.getInstance().get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
            && (Calendar.getInstance().get(Calendar.YEAR) == calendar.get(Calendar.YEAR))) {

            summaryLayout.setVisibility(View.VISIBLE);
        } else {
            summaryLayout.setVisibility(View.GONE);
        }

        // Only a CalendarMedicineAdapter paired with a MedicineCalendarFragment listener goes on;
        // every other pairing stops here.
        if (!(adapter instanceof CalendarMedicineAdapter) || (listener == null) || !(listener instanceof MedicineCalendarFragment)) {
            return;
        }

        final Calendar auxCal = Calendar.getInstance(Locale.getDefault());
        auxCal.setTime(adapter.getFirstDayOfMonth());
        final Calendar startMonthCal = DateUtils.startOf(auxCal);
        startMonthCal.set(Calendar.DAY_OF_MONTH, 1);

        startMonthCal.setTime(adapter.getLastDayOfMonth());
        final Calendar endMonthCal = DateUtils.endOf(startMonthCal);
        endMonthCal.set(Calendar.DAY_OF_MONTH, endMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH));

        ((MedicineCalendarFragment) listener).reloadIntakes();
    }

    public void hideEditButton() {
        editButton.setVisibility(View.GONE);
    }

    /**
     * Shows the next month
     */
    public void showNextMonth() {
        // Calendar.add rolls the year over, so December moves to January of the next year. The
        // previous button is shown again because it may have been hidden at the lower limit.
        calendar.add(Calendar.MONTH, 1);
        summaryLayout.setVisibility(View.GONE);
        prevButton.setVisibility(View.VISIBLE);
        refresh();
    }

    /**
     * Shows the previous month
     */
    public void showPreviousMonth() {
        calendar.add(Calendar.MONTH, -1);
        // MONTH is zero-based, so 0 is January: reaching January 2015 hides the previous button,
        // and only a move forward shows it again.
        if (calendar.get(Calendar.MONTH) == 0 && calendar.get(Calendar.YEAR) == 2015) {
            prevButton.setVisibility(View.GONE);
        }
        summaryLayout.setVisibility(View.GONE);
        refresh();
    }

    /**
     * Sets the listener
     *
     * @param listener The listener
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        // calendarGrid is found during construction, so this check only matters if the layout
        // lacks that grid.
        if (calendarGrid != null) {
            calendarGrid.setOnItemClickListener(listener);
        }
    }

    private class EditPeriodClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Does nothing unless period editing was enabled in Preferences when the view was
            // built.
            if (showEditPeriods) {
                // Branches on the old value of editMode, before it is flipped below: turning edit
                // mode off restores the inactive icon and the header shape, turning it on sets the
                // active icon and the edit colour on both layouts.
                if (editMode) {
                    editButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btn_edit_periods_inactive));
                    // CalendarPagerFragment.initialized is set to the new edit state: true when
                    // turning on, false when turning off.
                    CalendarPagerFragment.initialized = false;
                } else {
                    CalendarPagerFragment.initialized = true;
                    editButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.btn_edit_periods_active));
                }

                if (editMode) {
                    mainLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_calendar_header));
                    headerLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_calendar_header));
                } else {
                    mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.edit_period_back));
                    headerLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.edit_period_back));
                }

                editMode = !editMode;

                // Only a HeadacheCalendarAdapter is told of the change; its severity mode follows
                // the new editMode.
                if (adapter instanceof HeadacheCalendarAdapter) {
                    ((HeadacheCalendarAdapter) adapter).setSeverityMode(editMode);
                }
            }
        }
    }
}

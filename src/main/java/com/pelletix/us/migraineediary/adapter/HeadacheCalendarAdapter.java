/*
 * Draws the month grid with headache data from HeadacheDatabase: each cell shows its day number, a
 * period stripe and a background shaped by that day's pain. setCalendar loads the month's
 * headaches and rebuilds the grid positions as epoch milliseconds, fetching one period flag per
 * position. It then lets the parent rebuild its CalendarDay list and notify the view. setCalendar
 * has to run before the grid is drawn, since periodFlags starts null. Each getView call queries
 * the database for the cell's pain and tags the view with the day's headache entry, or else the
 * CalendarDay.
 */
package com.pelletix.us.migraineediary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.custom.CellDrawables;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.reminder.AppUtils;
import com.pelletix.us.migraineediary.reminder.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class HeadacheCalendarAdapter extends MonthCalendarAdapter {

    private List<DiaryEntry> entries;
    private final int currentMonth;
    private ArrayList<Integer> periodFlags;
    private boolean useAverage = false;
    /**
     * Static, so setSeverityMode changes it for every instance at once.
     */
    public static boolean severityMode;

    public HeadacheCalendarAdapter(Context context, Calendar calendar, List<DiaryEntry> entries, boolean useAverage) {
        super(context, calendar);
        this.entries = entries;
        this.currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        this.context = context;
        this.useAverage = useAverage;
    }

    /**
     * Returns the larger of the day's highest pain and the highest intake over that day's headache
     * ids, both looked up by the formatted date. For example, a maximum pain of 4 with a maximum
     * intake of 6 gives 6.
     */
    private int getPainLevel(Date date) {
        int maxPain = HeadacheDatabase.getInstance(context).getMaxPainByDay(AppUtils.formatDate(date));
        ArrayList<Integer> headacheIds = HeadacheDatabase.getInstance(context).getHeadacheIdsByDay(AppUtils.formatDate(date));
        int maxIntake = HeadacheDatabase.getInstance(context).getMaxIntakeForHeadaches(headacheIds);


        return maxPain >= maxIntake ? maxPain : maxIntake;

    }

    /**
     * Repeats the parent's grid layout as epoch milliseconds, so index i lines up with grid
     * position i. getView reads periodFlags by that same position.
     */
    private ArrayList<Long> buildDays() {
        ArrayList<Long> days;
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int daysThisMonth = getDaysInMonth(month);
        GregorianCalendar currentCal = new GregorianCalendar(year, month, 1);
        // check if there are trailing days too
        int nextM = 0, prevM = 0, nextY = year, prevY = year;

        if (month == 0) {
            prevM = 11;
            prevY = year - 1;
            nextM = 1;
        } else if (month == 11) {
            prevM = month - 1;
            nextM = 0;
            nextY = year + 1;
        } else {
            prevM = month - 1;
            nextM = month + 1;
        }
        // The table holds 28 for February, so in a leap year the leading days before March count
        // back from the 29th.
        int daysPrev = getDaysInMonth(prevM);
        if (prevM == 1 && currentCal.isLeapYear(prevY)) {
            daysPrev++;
        }
        int daysNext;
        // The same correction applies to the shown month: February in a leap year gets 29 days.
        if (currentCal.isLeapYear(currentCal.get(Calendar.YEAR)) && month == 1) {
            daysNext = daysThisMonth + 1;
        } else {
            daysNext = daysThisMonth;
        }
        int dayOfWeek = currentCal.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so this counts the cells before the 1st in a
        // week starting on Sunday. A month starting on Wednesday (4) gets 3 leading days, which
        // after a 30-day month are the 28th, 29th and 30th.
        int trailingPrev = dayOfWeek - 1;
        days = new ArrayList<Long>();
        // add trailing days from previous to start ...
        for (int i = 0; i < trailingPrev; i++) {
            Calendar cal = Calendar.getInstance();
            cal.set(prevY, prevM, daysPrev - trailingPrev + 1 + i, 0, 0, 0);
            days.add(cal.getTime().getTime());
        }
        for (int i = 1; i <= daysNext; i++) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, i, 0, 0, 0);
            days.add(cal.getTime().getTime());

        }

        // add days from next month until the last week is full
        for (int i = 0; i < days.size() % 7; i++) {
            // The loop bound days.size() % 7 is read again after each add, so filling stops once
            // the size reaches a multiple of 7. With 34 cells one day is added; with 29 cells six
            // are added, the 1st to the 6th of the next month.
            Calendar cal = Calendar.getInstance();
            cal.set(nextY, nextM, i + 1, 0, 0, 0);
            days.add(cal.getTime().getTime());
        }

        return days;
    }

    @Override
    public void setCalendar(Calendar calendar) {
        // Builds the range from the 1st to the last day of the given month, taking the length from
        // getActualMaximum so that a leap-year February ends on the 29th.
        Calendar monthStart = DateUtils.cloneCalendar(calendar);
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        Date from = monthStart.getTime();
        Calendar monthEnd = DateUtils.cloneCalendarMonth(monthStart);
        monthEnd.set(Calendar.DAY_OF_MONTH, (monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH)));
        Date until = monthEnd.getTime();


        entries = HeadacheDatabase.getInstance(context).getHeadachesInRange(from, until);
        // The flags are fetched for the same positions the parent grid will use. They are set
        // before super.setCalendar calls notifyDataSetChanged, so the redraw sees the new flags.
        ArrayList<Long> days = buildDays();
        this.periodFlags = HeadacheDatabase.getInstance(context).getHeadacheFlags(days);

        super.setCalendar(calendar);
    }

    public void setSeverityMode(boolean severityMode) {
        HeadacheCalendarAdapter.severityMode = severityMode;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new cell is inflated on every call; convertView is not reused.
        View view = mInflater.inflate(R.layout.grid_cell_calendar_headache, parent, false);
        TextView date = (TextView) view.findViewById(R.id.calendarCellDateTextView);
        TextView period = (TextView) view.findViewById(R.id.gridCellPeriod);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.gridCellRoot);
        CalendarDay day = getDay(position);

        // Flag 1 gives the dark period colour and 2 the light one. Other values, and positions
        // past the list, leave the cell uncoloured. periodFlags is filled only by setCalendar.
        if (position < periodFlags.size() && periodFlags.get(position) != null) {
            if (periodFlags.get(position) == 1) {
                period.setBackgroundColor(ContextCompat.getColor(context, R.color.period_dark));
            } else if (periodFlags.get(position) == 2) {
                period.setBackgroundColor(ContextCompat.getColor(context, R.color.period_light));
            }
        }
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTime(day.date);
        String day_number = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        date.setText(day_number);

        // TRAILING days get grey text and ALL days black. A CURRENT cell in the month recorded at
        // construction also gets the CellDrawables background, and both of its branches use black
        // text.
        if (day.type.equals("TRAILING")) {
            date.setTextColor(Color.GRAY);
        }
        if (day.type.equals("ALL")) {
            date.setTextColor(Color.BLACK);
        }
        if (day.type.equals("CURRENT")) {
            if (cal.get(Calendar.MONTH) == currentMonth) {
                date.setTextColor(Color.BLACK);
                CellDrawables.setCellBackgroundResource(view.findViewById(R.id.gridCellRoot));
            } else {
                date.setTextColor(Color.BLACK);
            }
        }
        boolean found = false;
        // Every entry is compared with the cell by day, month and year. When several fall on the
        // same day, the last match in the list becomes the view's tag.
        for (DiaryEntry headache : entries) {
            Calendar cellDay = Calendar.getInstance();
            cellDay.setTime(day.date);

            Calendar entryDay = Calendar.getInstance();
            entryDay.setTime(headache.date);

            if (cellDay.get(Calendar.DAY_OF_MONTH) == entryDay.get(Calendar.DAY_OF_MONTH) &&
                    cellDay.get(Calendar.MONTH) == entryDay.get(Calendar.MONTH) &&
                    cellDay.get(Calendar.YEAR) == entryDay.get(Calendar.YEAR)) {
                found = true;

                view.setTag(headache);
            }

        }

        if (!found) {
            view.setTag(day);
        }

        int pain;

        // With useAverage the pain also counts that day's intake through getPainLevel; otherwise
        // only the day's highest pain is used.
        if (useAverage) {
            pain = getPainLevel(day.date);
        } else {
            pain = HeadacheDatabase.getInstance(this.context).getMaxPainByDay(AppUtils.formatDate(day.date));
        }

        int backgroundId;
        // A day whose pain field is 1 gets the bordered version of each shape, with the no-pain
        // shape for values outside 0 to 10. Otherwise, values outside 0 to 10 make the cell
        // transparent and return early, skipping the background set below.
        if (day.getPain() == 1) {
            switch (pain) {
                case 0:
                    backgroundId = R.drawable.shape_calendar_bg_for_pain_0_with_border;
                    break;
                case 1:
                case 2:
                case 3:
                    backgroundId = R.drawable.shape_calendar_bg_for_pain_3_with_border;
                    break;
                case 4:
                case 5:
                case 6:
                    backgroundId = R.drawable.shape_calendar_bg_for_pain_6_with_border;
                    break;
                case 7:
                case 8:
                    backgroundId = R.drawable.shape_calendar_bg_for_pain_8_with_border;
                    break;
                case 9:
                case 10:
                    backgroundId = R.drawable.shape_calendar_bg_for_pain_10_with_border;
                    break;
                default:
                    backgroundId = R.drawable.shape_calendar_bg_no_pain;
            }
        } else {

            switch (pain) {
                case 0:
                    backgroundId = R.drawable.shape_calendar_bg_for_pain_0;
                    break;
                case 1:
                case 2:
                case 3:
                    backgroundId = R.drawable.shape_calendar_bg_for_pain_3;
                    break;
                case 4:
                case 5:
                case 6:
                    backgroundId = R.drawable.shape_calendar_bg_for_pain_6;
                    break;
                case 7:
                case 8:
                    backgroundId = R.drawable.shape_calendar_bg_for_pain_8;
                    break;
                case 9:
                case 10:
                    backgroundId = R.drawable.shape_calendar_bg_for_pain_10;
                    break;
                default:
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    return view;
            }

        }
        // layout is the same gridCellRoot view handed to CellDrawables above, so its background is
        // set here last.
        layout.setBackgroundResource(backgroundId);

        return view;
    }
}

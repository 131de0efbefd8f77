/*
 * Draws one cell of a month calendar grid for each position, showing the day number, an optional
 * period band and, for days that have a diary entry, the summed episode intensity. setCalendar
 * reloads the entries for the whole month from HeadacheDatabase and only then passes the calendar
 * to the superclass. getView reads those entries and the periods list, both held as fields. For
 * each cell, getView scans every loaded entry to find one on the same date. A matched cell is
 * tagged with its DiaryEntry and any other cell with its CalendarDay.
 */
package com.pelletix.us.migraineediary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletix.us.migraineediary.R;
import com.pelletix.us.migraineediary.custom.CellDrawables;
import com.pelletix.us.migraineediary.database.HeadacheDatabase;
import com.pelletix.us.migraineediary.model.DiaryEntry;
import com.pelletix.us.migraineediary.model.Episode;
import com.pelletix.us.migraineediary.reminder.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarMedicineAdapter extends MonthCalendarAdapter {
    private List<DiaryEntry> medicines;
    /**
     * Read once from the system clock when the adapter is built, not from the calendar being
     * shown, so the highlight stays on that month even after setCalendar moves to another month.
     */
    private final int currentMonth;
    /**
     * Indexed by grid position: 1 selects the dark period color, 2 the light one and any other
     * value transparent.
     */
    private ArrayList<Integer> periods;

    public CalendarMedicineAdapter(Context context, Calendar calendar, List<DiaryEntry> medicines, ArrayList<Integer> periods) {
        super(context, calendar);
        this.medicines = medicines;

        currentMonth = Calendar.getInstance().get(Calendar.MONTH);

        this.periods = periods;
    }

    public void setPeriods(ArrayList<Integer> periods) {
        this.periods = periods;
    }

    // Loads the entries of the calendar's whole month before passing the calendar on
    @Override
    public void setCalendar(Calendar calendar) {
        // The range runs from the first day of the given calendar's month to its last day;
        // getActualMaximum handles month length, so February of a leap year ends on the 29th.
        Calendar calendarMonth = DateUtils.startOf(calendar);
        calendarMonth.set(Calendar.DAY_OF_MONTH, 1);
        Date monthStart = calendarMonth.getTime();

        Calendar endMonth = DateUtils.endOf(calendarMonth);
        endMonth.set(Calendar.DAY_OF_MONTH, endMonth.getActualMaximum(Calendar.DATE));
        Date monthEnd = endMonth.getTime();

        // Add data to private field for display
        medicines = HeadacheDatabase.getInstance(context).getHeadachesInRange(monthStart, monthEnd);
        super.setCalendar(calendar);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new cell is inflated on every call and convertView is never read, so nothing from a
        // previously shown cell carries over.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.grid_cell_calendar_medicine, parent, false);

        TextView dateTextView = (TextView) view.findViewById(R.id.calendarCellDateTextView);
        TextView medicineCountTextView = (TextView) view.findViewById(R.id.calendarCellMedicineTextView);

        TextView textPeriod = (TextView) view.findViewById(R.id.gridCellPeriod);
        CalendarDay calendarDay = getDay(position);
        Calendar calDay = Calendar.getInstance();
        calDay.setTime(calendarDay.date);

        dateTextView.setText(String.valueOf(calDay.get(Calendar.DAY_OF_MONTH)));
        if (calendarDay.type.equals("TRAILING"))
            dateTextView.setTextColor(Color.GRAY);
        if (calendarDay.type.equals("ALL"))
            dateTextView.setTextColor(Color.BLACK);
        // Only CURRENT days that fall in the month captured at construction get the highlighted
        // background; other CURRENT days just get black text.
        if (calendarDay.type.equals("CURRENT")) {
            if (calDay.get(Calendar.MONTH) == currentMonth) {
                dateTextView.setTextColor(Color.BLACK);
                CellDrawables.
                        setCellBackgroundResource(view.findViewById(R.id.gridCellRoot));
            } else {
                dateTextView.setTextColor(Color.BLACK);
            }
        }

        // Positions beyond the end of periods, or holding null, keep the layout's own background
        // for the period band.
        if (position < periods.size() && periods.get(position) != null)
            textPeriod.setBackgroundColor(ContextCompat.getColor(context,
                    (periods.get(position) == 1) ? R.color.period_dark : (periods.get(position) == 2) ?
                            R.color.period_light : R.color.transparent));

        boolean isTagged = false;

        Calendar cellDay = Calendar.getInstance();
        Calendar entryDay = Calendar.getInstance();
        // Dates match when day, month and year are equal, whatever the time of day. If several
        // entries share a date, the last one in the list decides the count and the tag.
        for (DiaryEntry diaryEntry : medicines) {
            cellDay.setTime(calendarDay.date);
            entryDay.setTime(diaryEntry.date);

            if (cellDay.get(Calendar.DAY_OF_MONTH) == entryDay.get(Calendar.DAY_OF_MONTH)
                    && cellDay.get(Calendar.MONTH) == entryDay.get(Calendar.MONTH)
                    && cellDay.get(Calendar.YEAR) == entryDay.get(Calendar.YEAR)) {

                isTagged = true;

                // Intensities are added over all episodes, so episodes of 2 and 3 show "5"; an
                // entry with null episodes shows "0".
                int intensity = 0;
                if (diaryEntry.episodes != null) {
                    for (Episode episode : diaryEntry.episodes) {
                        intensity += episode.intensity;
                    }
                }

                view.findViewById(R.id.calendarCellMedicineLayout).setVisibility(View.VISIBLE);
                medicineCountTextView.setText(String.valueOf(intensity));
                view.setTag(diaryEntry);

                View cellRoot = view.findViewById(R.id.gridCellRoot);
                CellDrawables.setCellBackground(cellRoot,
                        CellDrawables.createCellBackground(context, -1));
            }
        }
        // A view's tag is either a DiaryEntry or a CalendarDay, so code reading it must check the
        // type.
        if (!isTagged) {
            view.setTag(calendarDay);
        }

        return view;
    }
}

/*
 * Builds the list of CalendarDay cells for a month grid whose weeks start on Sunday. The list
 * holds the previous month's last days up to the 1st, every day of the month, then days of the
 * next month until the last row has seven cells. Month names and the date of today's cell are held
 * in static fields shared by all instances. setCalendar rebuilds the list and notifies observers,
 * while getView returns convertView as it is, so a subclass draws the cells.
 */
package com.pelletix.us.migraineediary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelletix.us.migraineediary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class MonthCalendarAdapter extends BaseAdapter {

    /**
     * Indexed by Calendar.MONTH, with 0 for January. February is always 28 here, and callers add
     * the leap day.
     */
    private static final int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private static String[] monthNames = new String[0];
    private static Date currentDate;

    Context context;
    Calendar calendar;
    private List<CalendarDay> days;
    private int today;


    /**
     * today is set before buildDays, which compares each day with it to mark the CURRENT cell.
     */
    MonthCalendarAdapter(Context context, Calendar calendar) {
        this.context=context;
        loadMonthNames(context);
        this.calendar = calendar;
        setToday(Calendar.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_MONTH));
        buildDays();
    }

    public static int getDaysInMonth(int month) {
        // A month outside 0 to 11 throws ArrayIndexOutOfBoundsException.
        return daysInMonth[month];
    }

    public static void loadMonthNames(Context context) {
        // Names load only on the first call in the process; later calls keep those strings
        // whatever context they are given.
        if (monthNames.length == 0) {
            monthNames = new String[12];
            monthNames[0] = context.getResources().getString(R.string.month_january);
            monthNames[1] = context.getResources().getString(R.string.month_february);
            monthNames[2] = context.getResources().getString(R.string.month_march);
            monthNames[3] = context.getResources().getString(R.string.month_april);
            monthNames[4] = context.getResources().getString(R.string.month_may);
            monthNames[5] = context.getResources().getString(R.string.month_june);
            monthNames[6] = context.getResources().getString(R.string.month_july);
            monthNames[7] = context.getResources().getString(R.string.month_august);
            monthNames[8] = context.getResources().getString(R.string.month_september);
            monthNames[9] = context.getResources().getString(R.string.month_october);
            monthNames[10] = context.getResources().getString(R.string.month_november);
            monthNames[11] = context.getResources().getString(R.string.month_december);
        }
    }

    public static Date getCurrentDate() {
        // Null until a grid containing today has been built; after that, it holds the Date of
        // today's cell from the latest such build.
        return currentDate;
    }

    private void setToday(int day) {
        this.today = day;
    }

    private void buildDays() {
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
        int daysPrev = getDaysInMonth(prevM);
        // The month before March gets 29 days in a leap year, since the table stores 28 for
        // February.
        if (prevM == 1 && currentCal.isLeapYear(prevY)) {
            daysPrev++;
        }
        int daysNext;
        if (currentCal.isLeapYear(currentCal.get(Calendar.YEAR)) && month == 1) {
            daysNext = daysThisMonth + 1;
        } else {
            daysNext = daysThisMonth;
        }
        int dayOfWeek = currentCal.get(Calendar.DAY_OF_WEEK);
        // Sunday is 1, so a month beginning on Saturday (7) gets 6 leading cells from the previous
        // month.
        int trailingPrev = dayOfWeek - 1;
        days = new ArrayList<>();
        // add trailing days from previous to start ...
        for (int i = 0; i < trailingPrev; i++) {
            CalendarDay day = new CalendarDay();
            day.type = "TRAILING";
            Calendar cal = Calendar.getInstance();
            cal.set(prevY, prevM, daysPrev - trailingPrev + 1 + i, 0, 0, 0);
            day.date = cal.getTime();
            days.add(day);
        }

        for (int i = 1; i <= daysNext; i++) {
            CalendarDay day = new CalendarDay();
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, i, 0, 0, 0);
            day.date = cal.getTime();

            // Only the day equal to today, in the current month and year, becomes CURRENT; every
            // other day of the month is ALL.
            if (i == getToday() && month == Calendar.getInstance().get(Calendar.MONTH)
                    && year == Calendar.getInstance().get(Calendar.YEAR)) {
                day.type = "CURRENT";
                currentDate = day.date;
            } else {
                day.type = "ALL";
            }
            days.add(day);

        }

        // add days from next month until the last week is full
        for (int i = 0; i < days.size() % 7; i++) {
            // days.size() is read again after each add, so filling stops at the next multiple of
            // 7. For example, 33 cells grow by two to 35, and a list already at a multiple of 7
            // gets none.
            CalendarDay day = new CalendarDay();
            day.type = "TRAILING";
            Calendar cal = Calendar.getInstance();
            cal.set(nextY, nextM, i + 1, 0, 0, 0);
            day.date = cal.getTime();
            days.add(day);
        }
    }

    private int getToday() {
        return today;
    }

    public Date getFirstDayOfMonth() {
        // currCal is the adapter's own calendar, not a copy. This call therefore moves that
        // Calendar, and the caller's object with it, to the 1st at midnight.
        Calendar currCal = calendar;
        currCal.set(Calendar.DAY_OF_MONTH, 1);
        currCal.set(Calendar.HOUR_OF_DAY, 0);
        currCal.set(Calendar.MINUTE, 0);
        currCal.set(Calendar.MILLISECOND, 0);
        currCal.set(Calendar.SECOND, 0);

        return currCal.getTime();
    }


    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        buildDays();
        super.notifyDataSetChanged();
    }

    public CalendarDay getDay(int position) {
        return days.get(position);
    }

    public Date getLastDayOfMonth() {
        // Works on the same shared calendar. The time is cleared first, then the day is set to
        // getActualMaximum, so a leap-year February ends on the 29th.
        Calendar currCal = calendar;
        currCal.set(Calendar.HOUR_OF_DAY, 0);
        currCal.set(Calendar.MINUTE, 0);
        currCal.set(Calendar.MILLISECOND, 0);
        currCal.set(Calendar.SECOND, 0);
        currCal.set(Calendar.DAY_OF_MONTH, currCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return currCal.getTime();

    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return getDay(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so the same id refers to a different day after the month
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}

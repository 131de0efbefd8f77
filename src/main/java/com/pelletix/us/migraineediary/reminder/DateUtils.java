package com.pelletix.us.migraineediary.reminder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar helpers. Each returns a new Calendar and leaves its argument untouched. The start helpers
 * move the time to 00:00:00.000 and the end helpers to 23:59:59.999 of the same day; the callers
 * pick the day, except for startOfMonth and endOfMonth, which move to the month's first and last day.
 */
public class DateUtils {

    public DateUtils() {
    }

    /** The date in the given pattern, in the default locale, e.g. "MMMM yyyy". */
    public String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public String format(String pattern, Date date) {
        return formatDate(pattern, date);
    }

    public static Calendar copyCalendar(Calendar calendar) {
        return (Calendar) calendar.clone();
    }

    public static Calendar cloneCalendar(Calendar calendar) {
        return copyCalendar(calendar);
    }

    public static Calendar cloneCalendarMonth(Calendar calendar) {
        return copyCalendar(calendar);
    }

    public static Calendar startOf(Calendar calendar) {
        Calendar start = copyCalendar(calendar);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    public static Calendar endOf(Calendar calendar) {
        Calendar end = copyCalendar(calendar);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);
        return end;
    }

    public static Calendar truncateToDay(Calendar calendar) {
        return startOf(calendar);
    }

    public static Calendar endOfDay(Calendar calendar) {
        return endOf(calendar);
    }

    public static Calendar getStartOfPeriod(Calendar calendar) {
        return startOf(calendar);
    }

    public static Calendar getEndOfPeriod(Calendar calendar) {
        return endOf(calendar);
    }

    /** The first day of the month at 00:00:00.000. */
    public static Calendar startOfMonth(Calendar calendar) {
        Calendar start = startOf(calendar);
        start.set(Calendar.DAY_OF_MONTH, 1);
        return start;
    }

    /** The last day of the month at 23:59:59.999. */
    public static Calendar endOfMonth(Calendar calendar) {
        Calendar end = endOf(calendar);
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        return end;
    }
}

/*
 * One month-grid cell: its date, a type tag from MonthCalendarAdapter, and a pain value that
 * HeadacheCalendarAdapter compares with 1 to choose bordered shapes.
 */
package com.pelletix.us.migraineediary.adapter;

import java.io.Serializable;
import java.util.Date;

public class CalendarDay implements Serializable {

    public String type;
    public Date date;

    private int pain;

    public int getPain() {
        return pain;
    }

    public void setPain(int pain) {
        this.pain = pain;
    }
}

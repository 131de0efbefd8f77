package com.pelletix.us.migraineediary;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Makes the local clock read about 3 PM, whatever the hour the tests run at, by moving the default time zone;
 * so that "today", "a future time today" and "earlier today" all exist. Returns the zone to restore.
 */
public final class Afternoon {
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;

    private Afternoon() {
    }

    public static TimeZone set() {
        TimeZone zone = TimeZone.getDefault();
        long offset = ((15 * HOUR - System.currentTimeMillis() % DAY) % DAY + DAY) % DAY;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 12 * HOUR ? offset - DAY : offset), "Test"));
        return zone;
    }
}

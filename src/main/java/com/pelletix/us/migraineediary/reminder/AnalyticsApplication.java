package com.pelletix.us.migraineediary.reminder;

import android.app.Application;

import com.pelletix.us.migraineediary.activities.HomeActivity;

import java.util.HashMap;

/**
 * <code>AnalyticsApplication</code> is the Google Analytics implementation
 * for event tracking.
 */
public class AnalyticsApplication extends Application {

    private final HashMap<TrackerKey, com.google.android.gms.analytics.e> trackers = new HashMap<>();
    private static AnalyticsApplication instance = null;

    private AnalyticsApplication()
    {

    }

    public static AnalyticsApplication getInstance()
    {
        if (instance == null)
        {
            instance = new AnalyticsApplication();
        }
        return instance;
    }

    synchronized private com.google.android.gms.analytics.e getTracker()
    {
        if (!trackers.containsKey(TrackerKey.APP_TRACKER))
        {
            com.google.android.gms.analytics.b_2 analytics = com.google.android.gms.analytics.b_2.a(HomeActivity.getContext());
            com.google.android.gms.analytics.e t = analytics.a("UA-XXXXXXXX-X");
            t.b(true);
            t.a(true);

            trackers.put(TrackerKey.APP_TRACKER, t);
        }
        return trackers.get(TrackerKey.APP_TRACKER);
    }

    public synchronized void sendEvent(String screenName, String category, String action) {
        com.google.android.gms.analytics.e tracker = getTracker();
        tracker.a(new com.google.android.gms.analytics.c.a_2().a(screenName).b(category).c(action).a());
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerKey
    {
        APP_TRACKER
    }
}

/*
 * Sends Google Analytics events through one lazily built tracker. getInstance hands out a single
 * shared instance. sendEvent fetches the cached tracker through getTracker and sends an event hit
 * with the given category, action and label.
 */
package com.pelletix.us.migraineediary.reminder;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.us.migraineediary.activities.HomeActivity;

import java.util.HashMap;

/**
 * <code>AnalyticsApplication</code> is the Google Analytics implementation
 * for event tracking.
 */
public class AnalyticsApplication extends Application {

    private final HashMap<TrackerKey, Tracker> trackers = new HashMap<>();
    private static AnalyticsApplication instance = null;

    private AnalyticsApplication()
    {

    }

    public static AnalyticsApplication getInstance()
    {
        // Created on the first call and reused afterwards; the private constructor leaves this as
        // the only way to obtain an instance.
        if (instance == null)
        {
            instance = new AnalyticsApplication();
        }
        return instance;
    }

    synchronized private Tracker getTracker()
    {
        // On first use, builds the tracker from the analytics singleton for HomeActivity's context
        // and stores it under APP_TRACKER; later calls return the cached one. Being synchronized
        // keeps the check and the put together.
        if (!trackers.containsKey(TrackerKey.APP_TRACKER))
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(HomeActivity.getContext());
            Tracker t = analytics.newTracker("UA-XXXXXXXX-X");
            t.b(true);
            t.a(true);

            trackers.put(TrackerKey.APP_TRACKER, t);
        }
        return trackers.get(TrackerKey.APP_TRACKER);
    }

    public synchronized void sendEvent(String category, String action, String label) {
        Tracker tracker = getTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerKey
    {
        APP_TRACKER
    }
}

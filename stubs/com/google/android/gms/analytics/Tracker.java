// Stand-in for Google Analytics' Tracker (play-services-analytics is not served here): logs each hit
// with android.util.Log and sends nothing. The caller shows only that a(boolean) and b(boolean) are two
// of the tracker's enable...(boolean) settings, not which two, so they keep these names.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** one of the tracker's enable...(boolean) settings; nothing to set here */
    public void b(boolean enabled) {
    }

    /** one of the tracker's enable...(boolean) settings; nothing to set here */
    public void a(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.i("GAv4", "hit " + trackingId + " " + hit);
    }
}

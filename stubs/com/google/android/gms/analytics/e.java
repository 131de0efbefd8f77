// Stand-in for Google Analytics' Tracker (obfuscated name e; play-services-analytics is not served
// here): logs each hit with android.util.Log and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class e {

    private final String trackingId;

    e(String trackingId) {
        this.trackingId = trackingId;
    }

    /** one of the tracker's enable...(boolean) settings; nothing to set here */
    public void b(boolean enabled) {
    }

    /** one of the tracker's enable...(boolean) settings; nothing to set here */
    public void a(boolean enabled) {
    }

    /** send(Map) */
    public void a(Map<String, String> hit) {
        Log.i("GAv4", "hit " + trackingId + " " + hit);
    }
}

// Stand-in for Google Analytics' GoogleAnalytics (obfuscated name b_2; play-services-analytics is not
// served here): hands out trackers that only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public class b_2 {

    /** getInstance(Context) */
    public static b_2 a(Context context) {
        return new b_2();
    }

    /** newTracker(String trackingId) */
    public e a(String trackingId) {
        return new e(trackingId);
    }
}

/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics, not served): hands out
 * trackers that send nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics sInstance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return sInstance;
    }

    /**
     * Ignores the tracking id, which the real library sends hits under.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}

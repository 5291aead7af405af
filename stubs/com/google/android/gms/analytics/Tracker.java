/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics, not served): it sends
 * nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void setAppVersion(String version) {
    }

    /**
     * Drops the hit, whereas the real Tracker sends it.
     */
    public void send(Map<String, String> params) {
    }
}

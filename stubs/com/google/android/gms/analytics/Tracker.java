package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for an analytics tracker (com.google.android.gms.analytics.Tracker). It accepts the
 * screen names and hits and sends nothing.
 */
public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    /**
     * Sends nothing, unlike the real tracker, which dispatches the hit.
     */
    public void send(Map<String, String> hit) {
    }
}

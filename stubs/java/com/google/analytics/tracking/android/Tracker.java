// Stand-in for the Google Analytics for Android v2 tracker (libGoogleAnalyticsV2.jar), which no
// registry serves: keeps the hits sent through it in memory; nothing goes over the network.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    private final List<String[]> hits = new ArrayList<String[]>();

    Tracker() {
    }

    public synchronized void sendView(String appScreen) {
        hits.add(new String[] { "appview", appScreen });
    }

    public synchronized void sendEvent(String category, String action, String label, Long value) {
        hits.add(new String[] { "event", category, action, label,
                value == null ? null : String.valueOf(value) });
    }
}

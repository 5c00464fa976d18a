// Stand-in for Google Analytics (not served here): keeps the hits it is sent and logs them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();
    private boolean advertisingIdCollection;

    public void enableAdvertisingIdCollection(boolean enabled) { advertisingIdCollection = enabled; }

    public synchronized void send(Map<String, String> hit) {
        hits.add(hit);
        Log.d("GoogleAnalytics", "hit " + hit);
    }
}

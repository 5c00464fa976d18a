// Stand-in for Google Analytics (not served here): hands out its logger and trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Logger getLogger() { return logger; }

    public Tracker newTracker(int configResId) { return new Tracker(); }
}

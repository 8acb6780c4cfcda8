// Stand-in for Google Analytics (Play services analytics): an analytics service that can't be
// reached here. Only the members the app calls; hits go nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
    }

    /**
     * The tracking id is ignored.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}

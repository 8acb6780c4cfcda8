// Stand-in for the Localytics AMP session: an analytics service that can't be had here. Only
// the members the app calls; nothing is uploaded.
package com.localytics.android;

import android.content.Context;

import java.util.Map;

public class LocalyticsAmpSession {

    public LocalyticsAmpSession(Context context) {
    }

    public void open() {
    }

    public void close() {
    }

    public void upload() {
    }

    /**
     * Drops the event and its attributes; nothing is recorded.
     */
    public void tagEvent(String event, Map<String, String> attributes) {
    }

    public void setCustomDimension(int dimension, String value) {
    }
}

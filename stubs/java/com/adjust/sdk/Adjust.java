// Stand-in for the Adjust SDK's Adjust: written from this app's calls; the real SDK is not served.
package com.adjust.sdk;

import android.util.Log;

/**
 * Logs each call and sends nothing. The last tracked event is kept for tests to read.
 */
public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustEvent lastTrackedEvent;

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate " + config.environment + " " + config.appToken + " " + config.logLevel);
    }

    public static void trackEvent(AdjustEvent event) {
        lastTrackedEvent = event;
        Log.i(TAG, "trackEvent " + event.eventToken + " " + event.getRevenue() + " " + event.currency);
    }

    public static AdjustEvent getLastTrackedEvent() {
        return lastTrackedEvent;
    }
}

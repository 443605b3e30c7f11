// Stand-in for the AppMetrica SDK's YandexMetrica: written from this app's calls; the real SDK is not served.
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs each call and sends nothing. Reported event names are kept for tests to read.
 */
public class YandexMetrica {
    private static final String TAG = "YandexMetrica";
    private static final List<String> reportedEvents = new ArrayList<String>();

    public static void initialize(Context context, String apiKey) {
        Log.i(TAG, "initialize");
    }

    public static void reportEvent(String eventName) {
        reportedEvents.add(eventName);
        Log.i(TAG, "reportEvent " + eventName);
    }

    /**
     * The live list of reported event names, oldest first.
     */
    public static List<String> getReportedEvents() {
        return reportedEvents;
    }
}

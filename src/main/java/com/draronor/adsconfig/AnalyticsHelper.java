package com.draronor.adsconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

/**
 * Process-wide event logger; the events go to the Android log under the tag "Analytics".
 */
public class AnalyticsHelper {

    @SuppressLint("StaticFieldLeak")
    private static AnalyticsHelper instance;
    /**
     * Held for the life of the process; only its package name is read, and it goes into every
     * logged line.
     */
    private final Context context;

    private AnalyticsHelper(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsHelper(context);
        }
        return instance;
    }

    public void logEvent(String event) {
        // Each line reads "package: event", so event "save" from package a.b logs "a.b: save".
        Log.i("Analytics", context.getPackageName() + ": " + event);
    }
}

package com.github.javiersantos.appupdater;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppUpdater library: there is no store to ask, so no update is ever found and
 * nothing is shown.
 */
public class AppUpdater {

    public AppUpdater(Context context) {
    }

    public void start() {
        Log.i("AppUpdater", "No update found");
    }
}

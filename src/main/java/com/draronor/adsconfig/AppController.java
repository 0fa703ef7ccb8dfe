/*
 * An Application subclass that installs MultiDex before onCreate. onCreate then creates the shared
 * AdsHelper with the application context, publishes this instance for static access and builds
 * appTitle from the app name and the last segment of the package name. A Volley request queue is
 * created on first use, and every request added through it gets the same tag.
 */
package com.draronor.adsconfig;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.draronor.landscape.gogglephotoframes.pv4.R;

public class AppController extends Application {

    public static String appTitle = "";
    public static String label = "";
    private RequestQueue requestQueue;

    private static AppController instance;
    private static final String logTag = AppController.class.getSimpleName();

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created with the application context, so later getInstance calls reuse it and hold no
        // activity.
        AdsHelper.getInstance(getApplicationContext());
        instance = this;

        final String packageName = getApplicationContext().getPackageName();
        // Takes the text after the last dot, e.g. "com.draronor.landscape.gogglephotoframes.pv4"
        // gives "pv4"; with no dot, lastIndexOf is -1 and the whole name is used.
        final String suffix = packageName.substring(packageName.lastIndexOf(".") + 1);
        // For example, an app name of Frames with the suffix pv4 gives Frames pv4.
        appTitle = getResources().getString(R.string.app_name) + " " + suffix;

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // The tag is this class's simple name, so all these requests can be cancelled together
        // with cancelAll on that tag.
        req.setTag(logTag);
        getRequestQueue().add(req);
    }

}

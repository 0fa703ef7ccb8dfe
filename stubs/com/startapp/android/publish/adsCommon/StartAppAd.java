package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/** Stand-in for the StartApp SDK's full-screen ad: nothing ever loads, so nothing is shown. */
public class StartAppAd extends Ad {

    public enum AdMode { AUTOMATIC, FULLPAGE, OFFERWALL, REWARDED_VIDEO, VIDEO }

    public StartAppAd(Context context) {
    }

    /** Shows nothing: there is no ad. */
    public static void showAd(Context context) {
    }

    /** Shows nothing: there is no splash ad. */
    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
    }

    /** Nothing loads: the listener is told that no ad was received. */
    public void loadAd(AdMode mode, AdEventListener listener) {
        listener.onFailedToReceiveAd(this);
    }

    /** @return false, nothing was loaded */
    public boolean showAd() {
        return false;
    }
}

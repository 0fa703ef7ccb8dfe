package com.startapp.android.publish.adsCommon;

import android.content.Context;

/** Stand-in for the StartApp SDK's entry point: initialising does nothing. */
public class StartAppSDK {

    public static void init(Context context, String devId, String appId, boolean returnAds) {
    }
}

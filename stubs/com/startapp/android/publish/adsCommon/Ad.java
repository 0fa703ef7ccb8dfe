package com.startapp.android.publish.adsCommon;

/** Stand-in for the StartApp SDK's ad that a load reports to its listener. */
public class Ad {
}

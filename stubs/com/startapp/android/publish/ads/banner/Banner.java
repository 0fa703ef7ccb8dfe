package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the StartApp SDK's banner: an empty layout that never fills, so it takes no room. */
public class Banner extends FrameLayout {

    public Banner(Context context) {
        super(context);
    }
}

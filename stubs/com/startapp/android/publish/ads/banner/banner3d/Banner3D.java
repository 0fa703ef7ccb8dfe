package com.startapp.android.publish.ads.banner.banner3d;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the StartApp SDK's 3D banner: an empty layout that never fills, so it takes no room. */
public class Banner3D extends FrameLayout {

    public Banner3D(Context context) {
        super(context);
    }
}

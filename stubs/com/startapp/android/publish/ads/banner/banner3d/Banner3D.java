package com.startapp.android.publish.ads.banner.banner3d;

import android.content.Context;
import android.view.View;

/** Stand-in for the StartApp SDK's 3D banner: a view that never fills and stays empty. */
public class Banner3D extends View {

    public Banner3D(Context context) {
        super(context);
    }
}

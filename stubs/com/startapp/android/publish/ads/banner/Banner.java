package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

/** Stand-in for the StartApp SDK's banner: a view that never fills and stays empty. */
public class Banner extends View {

    public Banner(Context context) {
        super(context);
    }
}

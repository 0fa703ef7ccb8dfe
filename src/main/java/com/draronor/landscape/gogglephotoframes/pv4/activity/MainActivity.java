/*
 * Launcher screen that starts the StartApp ads, shows StartFragment in the container, and turns
 * Back into a two-step exit. The first Back puts an ItemListFragment of the "photoframes" type on
 * the back stack. The next Back finishes the activity.
 */
package com.draronor.landscape.gogglephotoframes.pv4.activity;

import android.os.Bundle;

import com.draronor.adsconfig.AdsHelper;
import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.draronor.landscape.gogglephotoframes.pv4.fragments.ItemListFragment;
import com.draronor.landscape.gogglephotoframes.pv4.fragments.StartFragment;
import com.startapp.android.publish.ads.splash.SplashConfig;

/**
 * Launcher activity: shows the home screen, and the more-apps list on the way out.
 */
public class MainActivity extends BaseActivity {

    private static final String MORE_APPS_TYPE = "photoframes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsHelper.getInstance(this).initStartApp(this);
        AdsHelper.getInstance(this).showSplashAd(this, savedInstanceState, false, SplashConfig.Orientation.PORTRAIT);
        setContentView(R.layout.activity_main);

        // After a recreation the fragment manager restores StartFragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new StartFragment()).commit();
        }
    }

    /**
     * The first Back on the home screen shows the more-apps list; Back on the list leaves the app.
     */
    @Override
    public void onBackPressed() {
        // Only the more-apps transaction uses the back stack, so a count of 0 means the home
        // screen is showing.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Bundle args = new Bundle();
            args.putString("type", MORE_APPS_TYPE);
            args.putInt("column-count", 2);
            ItemListFragment fragment = new ItemListFragment();
            fragment.setArguments(args);
            // addToBackStack raises the count to 1, so the next Back takes the finish branch.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        } else {
            finish();
        }
    }
}

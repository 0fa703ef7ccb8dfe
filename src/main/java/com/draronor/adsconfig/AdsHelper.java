/*
 * Gathers the app's MoPub and StartApp ad calls behind one lazily created instance, which keeps
 * the first Context it is given. Banner and interstitial requests check the active network first,
 * so calls made offline add nothing or return an ad object that was never loaded. Interstitial
 * display goes through a static counter shared by showInterstitialAd and showAdByMode. Calls to
 * either method advance the same count, and only every third call shows an ad. A flag picks one of
 * two configurations for the splash screen.
 */
package com.draronor.adsconfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.draronor.landscape.gogglephotoframes.pv4.R;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.banner3d.Banner3D;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class AdsHelper {

    @SuppressLint("StaticFieldLeak")
    private static AdsHelper instance;
    /**
     * Used by the network check and by the MoPubView; the StartApp banner methods use their own
     * context argument instead.
     */
    private final Context context;
    private static int adCounter = 0;

    private AdsHelper(Context context) {
        this.context = context;
    }

    public static AdsHelper getInstance(Context context) {
        // Only the first call's context is kept; later calls return that same instance and ignore
        // their argument.
        if (instance != null) {
            return instance;
        } else {
            instance = new AdsHelper(context);
            return instance;
        }
    }

    // Returns true on every third call, then starts counting again.
    public static boolean shouldShowAd() {

        // Counter trace from zero: the first and second calls raise it to 1 and 2 and return
        // false; the third call sees 2, resets it to 0 and returns true.
        if (adCounter == 2) {
            adCounter = 0;
            return true;

        } else {
            adCounter++;
            return false;
        }

    }

    private boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Assertions are off on Android, so a null manager fails on the next line instead.
        assert connectivityManager != null;

        // getActiveNetworkInfo is queried once, so the three tests read the same answer.
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false; otherwise the network must be both available
        // and connected.
        return networkInfo != null &&
                networkInfo.isAvailable() &&
                networkInfo.isConnected();
    }

    public MoPubView createBannerAd(final RelativeLayout layout) {

        // The view is built and returned even offline, but then no ad unit is set and no load is
        // started.
        MoPubView moPubView = new MoPubView(context);

        if (isNetworkAvailable()) {
            moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
            moPubView.loadAd();
            moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    try {
                        // The banner joins the layout only once it has loaded, and the layout is
                        // made visible at that point; any exception while adding is printed, not
                        // rethrown.
                        layout.addView(banner);
                        layout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

                }

                @Override
                public void onBannerClicked(MoPubView banner) {

                }

                @Override
                public void onBannerExpanded(MoPubView banner) {

                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });
        }

        return moPubView;
    }

    public MoPubInterstitial createInterstitialAd(Activity activity) {
        MoPubInterstitial interstitial = new MoPubInterstitial(activity, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");

        // Offline, the interstitial is returned without a load.
        if (isNetworkAvailable())
            interstitial.load();

        return interstitial;
    }

    public void initStartApp(Activity activity) {
        StartAppSDK.init(activity, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
    }

    public void addStartAppBanner(Context context, RelativeLayout layout) {
        // Uses the context argument, not the stored one; offline, the layout is left unchanged.
        if (isNetworkAvailable()) {
            Banner banner = new Banner(context);
            layout.addView(banner);
        }
    }

    public void addStartAppBanner3D(Context context, RelativeLayout layout) {
        // Works like addStartAppBanner, with the 3D banner.
        if (isNetworkAvailable()) {
            Banner3D banner3D = new Banner3D(context);
            layout.addView(banner3D);
        }
    }

    public void showInterstitialAd(Activity activity) {
        // There is no network check here; only the shared counter decides, so every third call
        // tries to show an ad.
        if (shouldShowAd())
            StartAppAd.showAd(activity);
    }

    public void showAdByMode(final StartAppAd startAppAd, StartAppAd.AdMode mode) {
        // The ad is shown once it has loaded; the load is asynchronous.
        final AdEventListener showWhenLoaded = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // The ad is shown on the same StartAppAd that was loaded; a failed load shows
                // nothing.
                startAppAd.showAd();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
            }
        };
        // The && stops at a failed network check, so offline calls leave the shared counter
        // untouched.
        if (isNetworkAvailable() && shouldShowAd()) {
            // VIDEO, AUTOMATIC and OFFERWALL are loaded as given; any other mode is loaded as
            // FULLPAGE.
            if (mode.equals(StartAppAd.AdMode.VIDEO)) {
                startAppAd.loadAd(StartAppAd.AdMode.VIDEO, showWhenLoaded);
            } else if (mode.equals(StartAppAd.AdMode.AUTOMATIC)) {
                startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, showWhenLoaded);
            } else if (mode.equals(StartAppAd.AdMode.OFFERWALL)) {
                startAppAd.loadAd(StartAppAd.AdMode.OFFERWALL, showWhenLoaded);
            } else {
                startAppAd.loadAd(StartAppAd.AdMode.FULLPAGE, showWhenLoaded);
            }
        }
    }

    public void showSplashAd(Activity activity, Bundle bundle, boolean isReligioApp, SplashConfig.Orientation orientation) {
        // True gives the BLAZE theme with the app name, logo, the given orientation and short
        // times; false shows the custom splash layout with no orientation set.
        if (isReligioApp) {
            StartAppAd.showSplash(activity, bundle,
                    new SplashConfig()
                            .setTheme(SplashConfig.Theme.BLAZE)
                            .setAppName(activity.getString(R.string.app_name))
                            .setLogo(R.drawable.apps_logo)
                            .setOrientation(orientation)
                            .setMaxAdDisplayTime(SplashConfig.MaxAdDisplayTime.SHORT)
                            .setMinSplashTime(SplashConfig.MinSplashTime.SHORT)
            );
        } else {
            StartAppAd.showSplash(activity, bundle,
                    new SplashConfig()
                            .setTheme(SplashConfig.Theme.USER_DEFINED)
                            .setCustomScreen(R.layout.activity_splash)
            );
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance != this)
            instance.finalize();
    }
}

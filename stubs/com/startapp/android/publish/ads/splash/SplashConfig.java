package com.startapp.android.publish.ads.splash;

/**
 * Stand-in for the StartApp SDK's splash settings: fluent setters only; no splash is ever shown
 * from them, so the values are not kept.
 */
public class SplashConfig {

    public enum Theme { BLAZE, USER_DEFINED }

    public enum Orientation { PORTRAIT, LANDSCAPE, AUTO }

    public enum MaxAdDisplayTime { SHORT, LONG, FOR_EVER }

    public enum MinSplashTime { SHORT, REGULAR, LONG }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setAppName(String appName) {
        return this;
    }

    public SplashConfig setLogo(int logo) {
        return this;
    }

    public SplashConfig setOrientation(Orientation orientation) {
        return this;
    }

    public SplashConfig setMaxAdDisplayTime(MaxAdDisplayTime maxAdDisplayTime) {
        return this;
    }

    public SplashConfig setMinSplashTime(MinSplashTime minSplashTime) {
        return this;
    }

    public SplashConfig setCustomScreen(int customScreen) {
        return this;
    }
}

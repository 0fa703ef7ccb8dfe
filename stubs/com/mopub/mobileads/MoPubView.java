package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the MoPub SDK's banner view: an empty view that never fills and uses no network.
 * A load reports onBannerFailed(NO_FILL) to a listener set at that time.
 */
public class MoPubView extends View {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd() {
        if (listener != null) {
            listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
        }
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }
}

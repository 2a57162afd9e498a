/*
 * Receives the outcome of a banner rectangle request and either shows the banner or retries with
 * the next provider. On success the ad view is wrapped in a fresh AdBannerLayout, stored on the
 * AdManager and swapped into the container. On failure the shared AdSlot index is advanced and a
 * new listener holding the same slot is attached to the next load.
 */
package app.engine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import config.AppConfig;
import callback.AdLoadListener;
import provider.AdSlot;
import model.AdType;
import util.DebugLog;

public final class BannerAdListener implements AdLoadListener {
    public final AdManager owner;
    public final Activity activity;
    public final ViewGroup container;
    public final AdSlot adSlot;

    public BannerAdListener(AdManager owner, Activity activity, ViewGroup container, AdSlot adSlot) {
        this.owner = owner;
        this.activity = activity;
        this.container = container;
        this.adSlot = adSlot;
    }

    @Override
    public final void onAdLoaded(View view) {
        // Each successful load replaces the layout held in owner.bannerLayout, so the manager
        // points at the latest banner.
        owner.bannerLayout = new AdBannerLayout(activity);
        owner.bannerLayout.removeAllViews();
        owner.bannerLayout.addView(view);
        container.removeAllViews();
        container.addView(owner.bannerLayout);
    }

    @Override
    public final void onAdError(AdType adType, String msg) {
        int newIndex = adSlot.index + 1;
        DebugLog.logMessage((new StringBuilder()).append("NewEngine getNewBannerRectangle onAdFailed ")
                .append(newIndex).append(" ").append(adType).append(" msg "), msg, "AHandler");
        adSlot.index = newIndex;
        AppConfig.bannerAdList.size();
        // retry with the next banner provider
        AdSlot.getInstance().loadBannerRectangle(activity, adSlot.index,
                new BannerAdListener(owner, activity, container, adSlot));
    }
}

/*
 * Steps through AppConfig.fullAdList as a fallback chain for the launch full-screen ad, sharing
 * progress through the AdSlot index. A failure moves to the next provider through
 * AdManager.loadNextFullAd. Running out of providers, or the user closing a shown ad, ends the
 * flow with AdManager.finishLoad, which receives the caller's RefreshListener. A successful load
 * only logs.
 */
package app.engine;

import android.app.Activity;
import android.util.Log;

import callback.RefreshListener;
import config.AppConfig;
import listener.FullAdListener;
import provider.AdSlot;
import model.AdType;

public final class FullAdLoadListener implements FullAdListener {
    public final AdManager owner;
    public final AdSlot adSlot;
    public final Activity activity;
    public final RefreshListener callback;

    public FullAdLoadListener(AdManager owner, AdSlot adSlot, Activity activity, RefreshListener callback) {
        this.owner = owner;
        this.adSlot = adSlot;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onLoaded() {
        System.out.println("NewEngine loadFullAdsOnLaunch onFullAdLoaded");
    }

    @Override
    public final void onLoadFailed(AdType adType, String msg) {
        int position = adSlot.index;
        Log.d("AHandler", "NewEngine loadFullAdsOnLaunch onAdFailed " + position + " " + adType + " msg " + msg + "   " + AppConfig.fullAdList.size());
        adSlot.index = position + 1;
        // Example: with three providers, a failure at index 2 sets the index to 3, which is not
        // below 3, so loading stops.
        if (adSlot.index >= AppConfig.fullAdList.size()) {
            AdManager.finishLoad(owner, activity, callback);
        } else {
            owner.loadNextFullAd(activity, adSlot, callback);
        }
    }

    @Override
    public final void onClosed() {
        Log.d("Listener Error", "NewEngine loadFullAdsOnLaunch onAdClosed. " + callback);
        AdManager.finishLoad(owner, activity, callback);
        Log.d("Listener Error", "NewEngine loadFullAdsOnLaunch onAdClosed. 111");
    }
}

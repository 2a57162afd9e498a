package app.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import callback.AdLoadListener;
import callback.RefreshListener;
import config.AppConfig;
import engine.app.inapp.BillingListActivity;
import listener.ShowAdCallback;
import model.AdType;
import provider.AdSlot;
import util.DebugLog;

import com.island.appnextg.R;

/**
 * The app's ad entry point: banner, full-screen ads (launch and after navigation), the cross-promotion
 * and exit prompts and the remove-ads screen. Premium users get no ads; callbacks still run.
 */
public final class AdManager {
    private static AdManager instance;

    public AdBannerLayout bannerLayout;
    public PromptHelper promptHelper;

    public static AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    /** The banner holder; the banner waterfall fills it once a provider serves. */
    public View getBannerView(Activity activity) {
        LinearLayout holder = new LinearLayout(activity);
        if (!AppConfig.isProUser(activity)) {
            AdSlot cursor = new AdSlot();
            AdSlot.getInstance().loadBannerRectangle(activity, cursor.index,
                    new BannerAdListener(this, activity, holder, cursor));
        }
        return holder;
    }

    public void showInterstitial(Activity activity) {
        showFullAd(activity, new RefreshListener(null, 0));
    }

    /** Runs the full-ad waterfall; callback runs once the ad is closed or no provider served. */
    public void showFullAd(Activity activity, ShowAdCallback callback) {
        RefreshListener done = new RefreshListener(callback, 1);
        if (AppConfig.isProUser(activity) || AppConfig.fullAdList.isEmpty()) {
            finishLoad(this, activity, done);
        } else {
            loadNextFullAd(activity, new AdSlot(), done);
        }
    }

    public void loadNextFullAd(Activity activity, AdSlot adSlot, RefreshListener callback) {
        AdSlot.getInstance().loadFullAd(activity, adSlot.index, new FullAdLoadListener(this, adSlot, activity, callback));
    }

    public static void finishLoad(AdManager owner, Activity activity, RefreshListener callback) {
        DebugLog.log("NewEngine full ad flow done " + activity.getClass().getSimpleName());
        new CallbackBridge(callback).onDismiss();
    }

    /** The launch full ad: DataHubCacheChecker decides 4 s later by the launch rules. */
    public void showLaunchAds(Activity activity, ShowAdCallback callback) {
        new DataHubCacheChecker(this, activity, callback).scheduleCacheCheck();
    }

    public void showRemoveAdsPrompt(Activity activity) {
        activity.startActivity(new Intent(activity, BillingListActivity.class));
    }

    /** Shows the cross-promotion ad (placement cp_start) in a dialog when one is served. */
    public void showCpPrompt(Activity activity) {
        if (AppConfig.isProUser(activity)) return;
        AdSlot.getInstance().loadPromptAd(activity, "cp_start", activity.getWindow().getDecorView(),
                new AdLoadListener() {
                    @Override
                    public void onAdLoaded(View view) {
                        if (activity.isFinishing()) return;
                        new AlertDialog.Builder(activity).setView(view)
                                .setPositiveButton(R.string.ads_close, null).show();
                    }

                    @Override
                    public void onAdError(AdType adType, String msg) {
                        DebugLog.log("cp_start not shown " + adType + msg);
                    }
                });
    }

    /** Asks whether to leave the app; the exit ad (placement cp_exit) shows inside when served. */
    public void showExitPrompt(Activity activity, View container) {
        LinearLayout adHolder = new LinearLayout(activity);
        new AlertDialog.Builder(activity).setTitle(R.string.ads_exit_title).setView(adHolder)
                .setPositiveButton(R.string.ads_exit_leave, (dialog, which) -> activity.finishAffinity())
                .setNegativeButton(R.string.ads_exit_stay, null).show();
        if (AppConfig.isProUser(activity)) return;
        AdSlot.getInstance().loadPromptAd(activity, "cp_exit", container, new AdLoadListener() {
            @Override
            public void onAdLoaded(View view) {
                adHolder.addView(view);
            }

            @Override
            public void onAdError(AdType adType, String msg) {
                DebugLog.log("cp_exit not shown " + adType + msg);
            }
        });
    }
}

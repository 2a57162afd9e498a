/*
 * Decides, four seconds after scheduleCacheCheck is called, whether this launch should show a
 * full-screen ad through AdManager.showFullAd. A launch rule whose launchAt equals
 * AdConfig.launchCount is checked first. Otherwise AppConfig.fullAdInterval makes every n-th
 * launch show the ad. Both checks read the static config when the delayed task runs, not when it
 * is scheduled.
 */
package app.engine;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import ads.inhouse.AppUtils;
import util.DebugLog;
import config.AdConfig;
import config.AppConfig;
import config.LaunchAdRule;
import listener.CacheCheckCallback;
import listener.ShowAdCallback;

public final class DataHubCacheChecker implements CacheCheckCallback {
    public final AdManager host;
    public final Activity activity;
    public final ShowAdCallback listener;

    public DataHubCacheChecker(AdManager host, Activity activity, ShowAdCallback listener) {
        this.host = host;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void scheduleCacheCheck() {
        Log.d("DataHubHandler", "Test DataHubHandler old hjhjhjhjh");
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                Log.d("DataHubHandler", "NewEngine showFullAdsOnLaunch Test DataHubHandler old hjhjhjhjh111");
                try {
                    DebugLog.log("cacheHandle >>1 " + AdConfig.launchCount);
                    ArrayList<LaunchAdRule> rules = AppConfig.launchAdRules;
                    if (rules != null && rules.size() > 0) {
                        for (int i = 0; i < AppConfig.launchAdRules.size(); i++) {
                            int launchAdsCount = AppUtils.toInt(AppConfig.launchAdRules.get(i).launchAt);
                            DebugLog.log("cacheHandle >>2 launchCount = " + AdConfig.launchCount
                                    + " | launchAdsCount = " + launchAdsCount);
                            // The first matching rule shows the ad and returns, so the interval
                            // check is skipped and at most one ad is requested per run.
                            if (AdConfig.launchCount == launchAdsCount) {
                                DebugLog.log("cacheHandle >>3 " + launchAdsCount);
                                host.showFullAd(activity, listener);
                                return;
                            }
                        }
                    }
                    DebugLog.log("cacheHandle >>4 " + AppConfig.fullAdInterval);
                    String interval = AppConfig.fullAdInterval;
                    // show on every n-th launch when an interval is configured
                    if (interval != null && !interval.equalsIgnoreCase("")
                            && AdConfig.launchCount % AppUtils.toInt(AppConfig.fullAdInterval) == 0) {
                        DebugLog.log("cacheHandle >>5 " + AppConfig.fullAdInterval);
                        host.showFullAd(activity, listener);
                    }
                } catch (Exception e) {
                    DebugLog.log("cacheHandle excep ");
                }
            }
        }, 4000L);
    }
}

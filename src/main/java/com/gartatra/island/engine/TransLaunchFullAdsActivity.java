/*
 * Decides, when the app starts, whether to show a full-screen ad before the main screen opens.
 * onCreate reads the "full_ads_type" extra. Pro users, devices with no network and any type other
 * than "Launch" go straight to finishAdFlow. For "Launch", it stores this class name under
 * "TransLaunch" in the default preferences. It then shows the ad if the launch count matches a
 * listed one-time launch number or is a multiple of the repeat interval; otherwise it calls the
 * listener's onRefresh directly. finishAdFlow opens the main screen, forwarding click extras, only
 * for the Launch type, and then finishes.
 */
package com.gartatra.island.engine;

import callback.RefreshListener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import config.AdItem;
import config.AppConfig;
import config.AdConfig;
import app.engine.AdManager;
import util.DebugLog;
import ads.inhouse.AppUtils;

import com.gartatra.island.activity.NewMainActivity;
import com.island.appnextg.R;

import java.util.ArrayList;

public class TransLaunchFullAdsActivity extends AppCompatActivity {
    public static final int defaultZero = 0;
    /**
     * Set only from the intent in onCreate, and stays null if no intent or extra is present;
     * finishAdFlow compares it case-insensitively against "Launch".
     */
    public String adsType;
    public AdManager adManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trans_full_ads_activity);
        adManager = AdManager.getInstance();
        Intent intent = getIntent();
        if (intent != null) adsType = intent.getStringExtra("full_ads_type");
        if (AppConfig.isProUser(this) || !AppUtils.isNetworkAvailable(this)) {
            finishAdFlow();
        } else if ("Launch".equalsIgnoreCase(adsType)) {
            // The same listener goes to showFullAd or is called directly below, so every Launch
            // path carries on through it.
            RefreshListener refreshListener = new RefreshListener(this, 3);
            DebugLog.log("handle launch trans prompt full ads  " + AdConfig.launchCount
                    + " " + AppConfig.launchRepeatInterval);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("TransLaunch", getClass().getName());
            // commit writes synchronously, so the value is stored before any ad call that follows.
            editor.commit();
            // Listed launch numbers show the ad once
            ArrayList<AdItem> list = AppConfig.launchNonRepeatAds;
            if (list != null && list.size() > 0) {
                for (int i = 0; i < AppConfig.launchNonRepeatAds.size(); i++) {
                    int launchNumber = AppUtils.toInt(AppConfig.launchNonRepeatAds.get(i).launchNumber);
                    DebugLog.log("handle launch trans fullads  " + AdConfig.launchCount
                            + " " + launchNumber);
                    // The first matching entry shows the ad and returns, so the repeat check is
                    // skipped; duplicate launch numbers in the list have no extra effect.
                    if (AdConfig.launchCount == launchNumber) {
                        DebugLog.log("handle launch trans fullads non repeat..");
                        adManager.showFullAd(this, refreshListener);
                        return;
                    }
                }
            }
            DebugLog.log("handle launch trans prompt repease " + AdConfig.launchCount
                    + " " + AppConfig.launchRepeatInterval);
            // Otherwise the ad repeats on every n-th launch
            String repeatInterval = AppConfig.launchRepeatInterval;
            // With an interval of "3", launch counts 3, 6 and 9 show the ad, while 4 gives 4 % 3 =
            // 1 and takes the else branch. A null, empty or zero interval always takes the else branch.
            if (repeatInterval != null && !repeatInterval.equalsIgnoreCase("")
                    && AppUtils.toInt(AppConfig.launchRepeatInterval) != 0 && AdConfig.launchCount % AppUtils.toInt(AppConfig.launchRepeatInterval) == 0) {
                DebugLog.log("handle launch trans fullads repeat..");
                adManager.showFullAd(this, refreshListener);
            } else {
                // With no ad due, the listener is called directly so the flow continues exactly as
                // it would after an ad.
                refreshListener.onRefresh();
            }
        } else {
            finishAdFlow();
        }
    }

    public final void finishAdFlow() {
        // Only the Launch type opens the main screen; any other type just closes this activity.
        if ("Launch".equalsIgnoreCase(adsType)) launchMainWithClick();
        finish();
    }

    public final void launchMainWithClick() {
        Intent intent = getIntent();
        String clickType = intent.getStringExtra("click_type");
        String clickValue = intent.getStringExtra("click_value");
        String packageName = intent.getStringExtra("PackageName");
        try {
            // Click extras are forwarded only when both type and value are present; PackageName is
            // forwarded even if it is null.
            if (clickType == null || clickValue == null) {
                startActivity(new Intent(this, NewMainActivity.class));
            } else {
                startActivity(
                        new Intent(this, NewMainActivity.class)
                                .putExtra("click_type", clickType)
                                .putExtra("click_value", clickValue)
                                .putExtra("PackageName", packageName)
                );
            }
        } catch (Exception ex) {
            startActivity(new Intent(this, NewMainActivity.class));
        }
    }

    @Override
    public final void onBackPressed() {
        // Back leaves through the same path, so a Launch flow still reaches the main screen.
        finishAdFlow();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Counts the launch, loads the stored plans into AppConfig, starts the engine and opens the launch
 * ad screen, then finishes so that back does not return here.
 */
package com.gartatra.island.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gartatra.island.engine.TransLaunchFullAdsActivity;

import app.engine.EngineHandler;
import config.AdConfig;
import config.AppConfig;

/** The launcher: counts the launch, starts the engine and hands on to the launch ad step. */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdConfig.countLaunch(this);
        AppConfig.loadPlans(this);
        new EngineHandler(this).start();
        Intent intent = getIntent();
        // The click extras pass through unchanged; an absent one is forwarded as null.
        startActivity(new Intent(this, TransLaunchFullAdsActivity.class).putExtra("full_ads_type", "Launch")
                .putExtra("click_type", intent.getStringExtra("click_type"))
                .putExtra("click_value", intent.getStringExtra("click_value"))
                .putExtra("PackageName", intent.getStringExtra("PackageName")));
        finish();
    }
}

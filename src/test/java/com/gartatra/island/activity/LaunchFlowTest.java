package com.gartatra.island.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RatingBar;

import androidx.browser.customtabs.CustomTabsIntent;

import com.gartatra.island.engine.TransLaunchFullAdsActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.island.appnextg.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.engine.AdManager;
import app.engine.ClickIntentHandler;
import app.engine.PromptHelper;
import appupdate.UpdateFailureListener;
import billing.PurchaseStore;
import config.AdConfig;
import config.AppConfig;
import device.DeviceInfo;
import engineserver.EngineServer;

/** The launch step, handleLaunch after the update check, the prompts and the deep links, against the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    private static EngineServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private int seen;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new EngineServer(0, new File("stubs/engineserver/data"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        System.setProperty("engine.baseUrl", server.baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppConfig.pro = false;
        AppConfig.updateType = null;
        AppConfig.launchPrompts = new ArrayList<>();
        AppConfig.cpExitRepeatCount = AppConfig.rateRepeatCount = AppConfig.removeAdsRepeatCount = null;
        AppConfig.moreAppsUrl = "https://example.com/more";
        AppConfig.rateAppUrl = "https://example.com/rate";
        AdConfig.launchCount = 1;
        FirebaseMessaging.getInstance().topics.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("engine.baseUrl");
    }

    private NewMainActivity start(Intent intent) throws InterruptedException {
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        happened(a);
        return a;
    }

    /** After the engine's answers are in: screens and intents started, dialog titles shown, engine requests. */
    private List<String> happened(Activity a) throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<String> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            Intent t = i.hasExtra(Intent.EXTRA_INTENT) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
            out.add(t.getComponent() != null ? t.getComponent().getClassName().replaceAll(".*\\.", "")
                    : t.getAction() + " " + (t.getData() != null ? t.getDataString() : t.getStringExtra(Intent.EXTRA_TEXT)));
        }
        for (List<Dialog> shown = ShadowDialog.getShownDialogs(); seen < shown.size(); seen++) {
            if (shown.get(seen) instanceof AlertDialog) out.add(String.valueOf(shadowOf((AlertDialog) shown.get(seen)).getTitle()));
        }
        for (String r : server.received) out.add(r.replaceAll("^inhousbanner .*\"placement\":\"([^\"]*)\".*", "$1").replaceAll(" .*", ""));
        server.received.clear();
        return out;
    }

    @Test
    public void launchStepAsksForTheAdOnTheRepeatIntervalElseGoesStraightOn() throws Exception {
        AppConfig.launchNonRepeatAds = new ArrayList<>();
        AppConfig.launchRepeatInterval = "3";
        AppConfig.fullAdList = new ArrayList<>(List.of("inhouse"));
        Intent launch = new Intent().putExtra("full_ads_type", "Launch");
        AdConfig.launchCount = 6;
        TransLaunchFullAdsActivity trans = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, launch).setup().get();
        assertEquals(List.of("full_ads"), happened(trans));
        // offline: straight on
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        trans = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, launch).setup().get();
        assertEquals(List.of("NewMainActivity"), happened(trans));
        shadowOf(cm).setActiveNetworkInfo(online);
        // premium, launched from a notification: straight on with the click extras
        new PurchaseStore(app).setPro(true);
        prefs.edit().putInt("_launch_count_3", 5).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("click_type", "deeplink")
                .putExtra("click_value", "gcm_rateapp").putExtra("PackageName", "com.a.mail")).setup().get();
        assertEquals(6, prefs.getInt("_launch_count_3", 0));
        trans = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent main = shadowOf(trans).getNextStartedActivity();
        assertEquals("gcm_rateapp", main.getStringExtra("click_value"));
        assertEquals("com.a.mail", main.getStringExtra("PackageName"));
    }

    @Test
    public void updateCheckFailureAndDeclinedUpdateRunTheLaunchFlow() throws Exception {
        AppConfig.updateType = "1";
        AppConfig.latestVersion = "2";
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        List<String> first = happened(a);
        assertTrue(first.containsAll(List.of("New Update is Available", "requestgcm")));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(update).isCancelable());
        assertFalse(update.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("android.intent.action.VIEW market://details?id=com.island.appnextg"), happened(a));

        new UpdateFailureListener(a).onFailure(new Exception("no store"));
        assertEquals(List.of("New Update is Available"), happened(a));
        a.getAppUpdateManager().startUpdate(new com.google.android.play.core.appupdate.AppUpdateInfo(2, 2, 0));
        a.onActivityResult(530, Activity.RESULT_CANCELED, null);
        assertTrue(a.getAppUpdateManager().updateManager.listeners.isEmpty());
        assertEquals(List.of("New Update is Available"), happened(a));
        a.onActivityResult(530, Activity.RESULT_OK, null);
        assertEquals(List.of(), happened(a));
    }

    @Test
    public void launchPromptByCountElseOneRepeatPromptInOrder() throws Exception {
        AppConfig.LaunchPrompt prompt = new AppConfig.LaunchPrompt();
        prompt.rate = "2";
        prompt.cpStart = "4";
        prompt.removeAds = "6";
        AppConfig.launchPrompts.add(prompt);
        AppConfig.cpExitRepeatCount = "5";
        AppConfig.rateRepeatCount = "3";
        AppConfig.removeAdsRepeatCount = "7";
        NewMainActivity a = start(null);
        String[][] cases = {{"2", "Rate us"}, {"4", "cp_start"}, {"6", "BillingListActivity"}, {"15", "cp_start"},
                {"9", "Rate us"}, {"14", "BillingListActivity"}, {"1"}};
        for (String[] c : cases) {
            AdConfig.launchCount = Integer.parseInt(c[0]);
            a.handleLaunch();
            List<String> shown = happened(a);
            System.out.println("DBG " + c[0] + " " + shown + " " + ShadowDialog.getShownDialogs().size() + " " + seen);
            shown.retainAll(List.of("Rate us", "cp_start", "BillingListActivity"));
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), shown);
        }
        AppConfig.pro = true;
        AdConfig.launchCount = 2;
        a.handleLaunch();
        assertFalse(happened(a).contains("Rate us"));
    }

    @Test
    public void updateTypeTwoAsksEveryThirdLaunchAndCanBeSkipped() throws Exception {
        AppConfig.updateType = "2";
        AppConfig.latestVersion = "2";
        AdConfig.launchCount = 4;
        NewMainActivity a = start(null);
        assertNull(ShadowDialog.getLatestDialog());
        AdConfig.launchCount = 6;
        a.handleLaunch();
        assertTrue(happened(a).contains("New Update is Available"));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of(), happened(a));
        assertFalse(update.isShowing());
        AppConfig.latestVersion = DeviceInfo.getAppVersion(a);
        a.handleLaunch();
        assertFalse(happened(a).contains("New Update is Available"));
    }

    @Test
    public void registrationAndTopicsOnlyWhenNeededAndVersionTopicSwapped() throws Exception {
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertTrue(happened(a).containsAll(List.of("requestgcm", "requestgcmv4")));
        List<String> topics = new ArrayList<>(FirebaseMessaging.getInstance().topics);
        assertEquals(List.of("all", "C_" + DeviceInfo.getCountryCode(a), "AV_" + DeviceInfo.getAppVersion(a),
                "OS_" + Build.VERSION.RELEASE, "DV_" + Build.MODEL), topics.subList(0, 5));
        assertTrue(topics.get(5) + topics.get(6), topics.get(5).matches("DT_\\d\\d-\\w{3}-\\d{4}") && topics.get(6).matches("DT_\\w{3}-\\d{4}"));
        a.handleLaunch();
        assertEquals(List.of(), happened(a));
        // device details changed: registered again
        prefs.edit().putString("key_country_3", "XX").commit();
        a.handleLaunch();
        assertEquals(List.of("requestgcm"), happened(a));
        // app updated from version 0: only the version topic moves
        FirebaseMessaging.getInstance().topics.clear();
        FirebaseMessaging.getInstance().topics.add("AV_0");
        prefs.edit().putString("key_topic_app_ver", "AV_0").commit();
        a.handleLaunch();
        happened(a);
        assertEquals(List.of("AV_" + DeviceInfo.getAppVersion(a)), new ArrayList<>(FirebaseMessaging.getInstance().topics));
        assertEquals("AV_" + DeviceInfo.getAppVersion(a), prefs.getString("key_topic_app_ver", null));
        // the engine never confirmed the topics: registered again
        prefs.edit().putBoolean("_register_all_topics", false).commit();
        a.handleLaunch();
        assertEquals(List.of("requestgcmv4"), happened(a));
    }

    @Test
    public void deepLinkOpensTwoSecondsAfterLaunchAndEachValueDoesItsJob() throws Exception {
        NewMainActivity a = start(new Intent().putExtra("click_type", "url").putExtra("click_value", "https://example.com/news"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent tab = shadowOf(a).getNextStartedActivity();
        assertEquals("https://example.com/news", tab.getDataString());
        assertEquals(a.getColor(R.color.colorPrimary) | 0xff000000, tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        assertEquals(CustomTabsIntent.SHARE_STATE_ON, tab.getIntExtra(CustomTabsIntent.EXTRA_SHARE_STATE, -1));

        String[][] cases = {{"gcm_moreapp", "android.intent.action.VIEW https://example.com/more"}, {"gcm_rateapp", "Rate us"},
                {"gcm_removeads", "BillingListActivity"}, {"gcm_feedback", "android.intent.action.SENDTO mailto:"},
                {"gcm_shareapp", "android.intent.action.SEND https://play.google.com/store/apps/details?id=com.island.appnextg"},
                {"gcm_force_appUpdate", "New Update is Available"}, {"gcm_other"}};
        for (String[] c : cases) {
            a.setIntent(new Intent().putExtra("click_type", "deeplink").putExtra("click_value", c[0]));
            new ClickIntentHandler(AdManager.getInstance(), a).run();
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), happened(a));
        }
    }

    @Test
    public void ratingBandsAskAgainSendFeedbackOrOpenTheRatePage() throws Exception {
        NewMainActivity a = start(null);
        String[] expected = {null, "android.intent.action.SENDTO mailto:", "android.intent.action.SENDTO mailto:",
                "android.intent.action.VIEW https://example.com/rate", "android.intent.action.VIEW https://example.com/rate"};
        int[] stars = {0, 1, 3, 4, 5};
        for (int i = 0; i < stars.length; i++) {
            new PromptHelper().showRateDialog(true, a);
            Dialog rate = ShadowDialog.getLatestDialog();
            ((RatingBar) rate.findViewById(R.id.rate_bar)).setRating(stars[i]);
            rate.findViewById(R.id.rate_submit).performClick();
            List<String> shown = happened(a);
            shown.remove("Rate us");
            assertEquals(expected[i] == null ? List.of() : List.of(expected[i]), shown);
            assertEquals(stars[i] == 0, rate.isShowing());
        }
        assertEquals("Please select rating stars", ShadowToast.getTextOfLatestToast());
    }
}

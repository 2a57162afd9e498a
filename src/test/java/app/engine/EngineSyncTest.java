/*
 * Robolectric tests of the engine sync: the version check, the master ads config and its cache in
 * default shared preferences, fallbacks on errors or without a network, install-referrer
 * reporting, device registration, topic subscription and the onboarding notification. Tests drive
 * EngineHandler and its response listeners directly or through the splash screen. Requests go to a
 * local engine server, whose log gives the order of endpoints and their bodies. Results are read
 * back from AppConfig's static fields and from preference keys, many ending in _3.
 */
package app.engine;

import static engineserver.LocalEngine.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.gartatra.island.activity.SplashActivity;

import config.AppConfig;
import config.BillingCatalog;
import device.DeviceInfo;
import engineserver.EngineServer;
import engineserver.LocalEngine;

@RunWith(RobolectricTestRunner.class)
public class EngineSyncTest {
    @ClassRule
    public static final LocalEngine localEngine = new LocalEngine();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Points requests at the local server and clears its log, so endpoints() sees only this
        // test.
        System.setProperty("engine.baseUrl", localEngine.server.baseUrl());
        localEngine.server.received.clear();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Most tests wait on exitType, so it is cleared to make any later value come from this
        // test.
        AppConfig.exitType = null;
    }

    @After
    public void tearDown() {
        System.clearProperty("engine.baseUrl");
    }

    private static List<String> endpoints() {
        List<String> names = new ArrayList<>();
        // Each logged request begins with its endpoint name and a space, and only that name is
        // kept.
        for (String r : localEngine.server.received) names.add(r.substring(0, r.indexOf(' ')));
        return names;
    }

    @Test
    public void launcherSyncsVersionThenMasterIntoAppConfig() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // exit_type_2 comes from the master config, so its arrival means the whole chain has
        // finished.
        waitFor(() -> "exit_type_2".equals(AppConfig.exitType));
        // no Play Store: the referrer client reports unavailable, so no referral request
        assertEquals(Arrays.asList("checkappstatus", "adsresponse"), endpoints());
        // The version check sends the app's package name as app_id.
        assertTrue(localEngine.server.received.get(0).contains("\"app_id\":\"" + app.getPackageName() + "\""));
        // The master answer fills the banner list, launch items and rules, prompts, exit and
        // update settings, and the billing catalog.
        assertEquals(Arrays.asList("network_a", "inhouse"), AppConfig.bannerAdList);
        assertEquals("3", AppConfig.launchNonRepeatAds.get(1).launchNumber);
        assertEquals("5", AppConfig.launchAdRules.get(0).launchAt);
        assertEquals("2", AppConfig.launchPrompts.get(0).rate);
        assertEquals("5", AppConfig.cpExitRepeatCount);
        assertEquals("2", AppConfig.updateType);
        assertEquals("island_weekly", BillingCatalog.INSTANCE.items.get(0).sku);
        // The raw answer is cached under _ads_response_3. Without a referrer, the referral flag
        // stays false.
        assertTrue(prefs.getString("_ads_response_3", "").contains("exit_type_2"));
        assertFalse(prefs.getBoolean("_referal_register_3", false));
    }

    @Test
    public void unchangedVersionUsesTheCachedConfig() throws Exception {
        // With the cache at version 1, the version check matches it. No adsresponse request
        // follows, and exit_type_5 is applied again from the cache.
        prefs.edit().putString("_ads_response_3", "{\"version\":\"1\",\"exitType\":\"exit_type_5\"}").commit();
        new EngineHandler(app).start();
        AppConfig.exitType = null; // the start's own fill from the cache; the engine's answer comes next
        waitFor(() -> "exit_type_5".equals(AppConfig.exitType));
        assertEquals(Arrays.asList("checkappstatus"), endpoints());
    }

    @Test
    public void errorsFallBackToCachedElseDefault() throws Exception {
        EngineHandler engine = new EngineHandler(app);
        // With nothing cached, an empty body falls back to the default config, exit_type_1, and so
        // does a data field that is not valid base64 below.
        new VersionResponseListener(engine).onAdLoaded("", 0);
        assertEquals("exit_type_1", AppConfig.exitType);
        AppConfig.exitType = null;
        new VersionResponseListener(engine).onAdLoaded("{\"data\":\"not base64!\"}", 0);
        assertEquals("exit_type_1", AppConfig.exitType);
        // The default lists only inhouse for full ads.
        assertEquals(Arrays.asList("inhouse"), AppConfig.fullAdList);

        prefs.edit().putString("_ads_response_3", "{\"version\":\"7\",\"exitType\":\"exit_type_4\"}").commit();
        // Once a cache exists, a master error loads it instead. Its full ad list ends up empty
        // because the cached JSON has none.
        new MasterResponseListener(engine).onAdError("timeout", 1);
        assertEquals("exit_type_4", AppConfig.exitType);
        assertTrue(AppConfig.fullAdList.isEmpty());

        // an unreadable config changes nothing and is not cached
        engine.inhouseRequest.handleAdsResponse(app, "not json", null);
        assertEquals("exit_type_4", AppConfig.exitType);
        assertTrue(prefs.getString("_ads_response_3", "").contains("exit_type_4"));
    }

    @Test
    public void serverErrorOnMasterTakesTheDefault() throws Exception {
        File data = Files.createTempDirectory("engine").toFile();
        // The data directory holds only a checkappstatus answer at version 9, so the adsresponse
        // request that follows has no data to serve.
        Files.writeString(new File(data, "checkappstatus.json").toPath(), "{\"version\":\"9\"}");
        EngineServer broken = new EngineServer(0, data);
        broken.start();
        try {
            System.setProperty("engine.baseUrl", broken.baseUrl());
            new EngineHandler(app).start();
            AppConfig.exitType = null;
            waitFor(() -> "exit_type_1".equals(AppConfig.exitType));
            // There are exactly two requests: the version check, then the failing master fetch,
            // whose error yields the default.
            assertEquals(2, broken.received.size());
            assertTrue(broken.received.get(1).startsWith("adsresponse"));
        } finally {
            broken.stop();
        }
    }

    @Test
    public void noNetworkTakesTheDefaultWithoutRequests() throws Exception {
        // With no active network, start applies the default at once and sends nothing. The 200 ms
        // sleep gives any stray request time to show up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new EngineHandler(app).start();
        assertEquals("exit_type_1", AppConfig.exitType);
        Thread.sleep(200);
        assertTrue(localEngine.server.received.isEmpty());
    }

    /**
     * A referrer client that is ready at once and returns fixed details. ended records whether
     * endConnection was called.
     */
    static final class FakeReferrer extends InstallReferrerClient {
        final ReferrerDetails details;
        boolean ended;

        FakeReferrer(ReferrerDetails details) {
            this.details = details;
        }

        @Override public boolean isReady() { return true; }
        @Override public void startConnection(InstallReferrerStateListener listener) { }
        @Override public void endConnection() { ended = true; }
        @Override public ReferrerDetails getInstallReferrer() { return details; }
    }

    @Test
    public void referrerCodes() throws Exception {
        EngineHandler engine = new EngineHandler(app);
        Bundle bundle = new Bundle();
        bundle.putString("install_referrer", "utm_source=test");
        FakeReferrer client = new FakeReferrer(new ReferrerDetails(bundle));
        engine.installReferrer = client;
        MasterResponseListener listener = new MasterResponseListener(engine);

        // SERVICE_UNAVAILABLE leaves the referrer id unstored.
        listener.onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE);
        assertFalse(prefs.contains("key_referrerId_3"));

        // OK reads the referrer string, stores it, closes the client and sends requestreff
        // carrying it. The register flag turns true once that request succeeds.
        listener.onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK);
        assertEquals("utm_source=test", prefs.getString("key_referrerId_3", null));
        assertTrue(client.ended);
        waitFor(() -> prefs.getBoolean("_referal_register_3", false));
        assertTrue(localEngine.server.received.get(0).startsWith("requestreff") && localEngine.server.received.get(0).contains("utm_source=test"));

        // Null details store NA. Reading the flag with a default of true proves it was written as
        // false.
        engine.installReferrer = new FakeReferrer(null);
        listener.onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.OK);
        assertEquals("NA", prefs.getString("key_referrerId_3", null));
        assertFalse(prefs.getBoolean("_referal_register_3", true));
    }

    @Test
    public void registrationStoresDeviceDetailsOrMarksFailed() {
        GcmResponseListener listener = new GcmResponseListener(new EngineHandler(app));
        // A status of 0 counts as success: the app version, device name, country and registering
        // app are saved, the flag is set, and the id is stored as NA.
        listener.onAdLoaded("{\"status\":\"0\"}", 2);
        assertEquals(DeviceInfo.getAppVersion(app), String.valueOf(prefs.getInt("key_app_version_3", -1)));
        assertEquals(DeviceInfo.getDeviceName(), prefs.getString("key_device_name_3", null));
        assertEquals(DeviceInfo.getCountryCode(app), prefs.getString("key_country_3", null));
        assertEquals("v5appnextgisland", prefs.getString("key_reg_app_3", null));
        assertTrue(prefs.getBoolean("_gcm_registration_3", false));
        assertEquals("NA", prefs.getString("_real_gcm_id_3", null));

        // An error sets the registration flag back to false.
        listener.onAdError("timeout", 2);
        assertFalse(prefs.getBoolean("_gcm_registration_3", true));
    }

    @Test
    public void topicsRegisteredThenOnboardingNotificationAfterDelay() throws Exception {
        EngineHandler engine = new EngineHandler(app);
        // Topics and the version topic are set by hand, then sent in a single requestgcmv4 call.
        engine.topics.addAll(Arrays.asList("all", "C_US"));
        engine.versionTopic = "AV_1";
        engine.subscribeTopics(engine.topics);
        waitFor(() -> prefs.getBoolean("_register_all_topics", false));
        assertTrue(prefs.getBoolean("allsubscribeTopic", false));
        assertEquals("AV_1", prefs.getString("key_topic_app_ver", null));
        assertEquals(Arrays.asList("requestgcmv4"), endpoints());
        // The topics go out as a JSON array in the order they were added.
        assertTrue(localEngine.server.received.get(0).contains("\"topics\":[\"all\",\"C_US\"]"));
        // The local engine's onboarding answer carries notification id 7.
        assertEquals("7", prefs.getString("key_onboard_noti_id", null));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is not posted at once, only after 30 seconds of main-looper time.
        assertNull(shadowOf(notifications).getNotification(7));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotNull(shadowOf(notifications).getNotification(7));
    }

    @Test
    public void onboardingValueParsing() {
        OnboardingResponseListener listener = new OnboardingResponseListener(new EngineHandler.ConfigCallback(new EngineHandler(app)));
        // The value has three #-separated parts. With no in the middle, topics still count as
        // registered, but no notification id is stored.
        listener.onResponse("{\"status\":\"0\",\"onboard\":{\"value\":\"12#no#5\"}}");
        assertTrue(prefs.getBoolean("_register_all_topics", false));
        assertFalse(prefs.contains("key_onboard_noti_id"));

        // With yes, id 13 is stored, but with soon as the third part nothing is posted even after
        // five minutes.
        listener.onResponse("{\"status\":\"0\",\"onboard\":{\"value\":\"13#yes#soon\"}}");
        assertEquals("13", prefs.getString("key_onboard_noti_id", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}

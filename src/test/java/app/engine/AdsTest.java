/*
 * Robolectric tests of the ad flows against a local engine server shared by the whole class. They
 * cover the in-house banner fallback, empty banners for an exhausted provider list or premium
 * users, launch full-screen ads chosen by launch number, rule or interval, a cold start from a
 * cached config, in-house campaign rendering and the exit prompt. setUp resets AppConfig's static
 * lists and flags and points engine.baseUrl at the server. Tests judge what was requested by the
 * placements found in the server's log of received requests.
 */
package app.engine;

import static engineserver.LocalEngine.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartatra.island.activity.NewMainActivity;
import com.gartatra.island.activity.SplashActivity;
import com.gartatra.island.engine.TransLaunchFullAdsActivity;
import com.island.appnextg.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.inhouse.AdData;
import ads.inhouse.InhouseBannerHandler;
import callback.AdLoadListener;
import config.AdConfig;
import config.AdItem;
import config.LaunchAdRule;
import config.AppConfig;
import engineserver.LocalEngine;
import model.AdType;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Started once for the class. Each received entry begins with the endpoint name and a space,
     * followed by the body.
     */
    @ClassRule
    public static final LocalEngine localEngine = new LocalEngine();

    @Before
    public void setUp() {
        // Points engine requests at the local server through the engine.baseUrl property.
        System.setProperty("engine.baseUrl", localEngine.server.baseUrl());
        // Clearing the log makes placements() see only this test's requests.
        localEngine.server.received.clear();
        // Robolectric does not start manifest providers; Picasso finds its context through this one
        Robolectric.setupContentProvider(PicassoProvider.class);
        // AppConfig is static and shared by every test. It is reset to a non-premium user, with
        // one network ahead of inhouse for banners, two ahead of inhouse for full ads, and no
        // launch items, rules or intervals.
        AppConfig.pro = false;
        AppConfig.bannerAdList = new ArrayList<>(Arrays.asList("network_a", "inhouse"));
        AppConfig.fullAdList = new ArrayList<>(Arrays.asList("network_a", "network_b", "inhouse"));
        AppConfig.launchNonRepeatAds = new ArrayList<>();
        AppConfig.launchRepeatInterval = "";
        AppConfig.launchAdRules = new ArrayList<>();
        AppConfig.fullAdInterval = "";
    }

    @After
    public void tearDown() {
        System.clearProperty("engine.baseUrl");
        // pro is static, so a test that turns it on would otherwise carry premium mode into later
        // tests.
        AppConfig.pro = false;
    }

    private static List<String> placements() {
        List<String> names = new ArrayList<>();
        for (String r : localEngine.server.received) {
            // Keeps only in-house banner requests and pulls their placement value out of the JSON
            // with a regex. A body without a placement field would be added whole, because
            // replaceAll leaves an unmatched string unchanged.
            if (r.startsWith("inhousbanner ")) names.add(r.replaceAll(".*\"placement\":\"([^\"]*)\".*", "$1"));
        }
        return names;
    }

    private static void addItem(String launchNumber) {
        // Adds a non-repeating launch ad whose launch number is compared with
        // AdConfig.launchCount.
        AdItem item = new AdItem();
        item.launchNumber = launchNumber;
        AppConfig.launchNonRepeatAds.add(item);
    }

    /** Collects what an ad listener is told. */
    static final class Result implements AdLoadListener {
        View loaded;
        String error;

        public void onAdLoaded(View view) {
            loaded = view;
        }

        public void onAdError(AdType adType, String msg) {
            // The type and message are joined with no separator, so the expected errors begin with
            // the type's text.
            error = adType + msg;
        }
    }

    @Test
    public void mainScreenShowsTheInhouseBannerAfterTheNetworkFails() throws Exception {
        // setup() takes the activity through create, start and resume, so its banner slot begins
        // loading.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The banner container holds one holder view, and the loaded ad is added inside that
        // holder.
        ViewGroup holder = (ViewGroup) ((ViewGroup) main.findViewById(R.id.adsbanner)).getChildAt(0);
        // The ad arrives asynchronously, so the test waits until the holder gets a child.
        waitFor(() -> holder.getChildCount() > 0);
        // After network_a fails, the next provider, inhouse, fills the slot with an image inside
        // an AdBannerLayout and requests banner_rectangle.
        assertTrue(holder.getChildAt(0) instanceof AdBannerLayout);
        ViewGroup box = (ViewGroup) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
        assertTrue(box.getChildAt(0) instanceof ImageView);
        assertTrue(placements().contains("banner_rectangle"));
        // tapping the banner opens the campaign's link
        box.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The started intent carries the campaign's store link as its data.
        assertEquals("https://play.google.com/store/apps/details?id=com.island.appnextg", open.getDataString());
    }

    @Test
    public void bannerStaysEmptyPastTheLastProviderAndForPremiumUsers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both providers fail and there is no inhouse entry, so the list runs out and the holder
        // stays empty.
        AppConfig.bannerAdList = new ArrayList<>(Arrays.asList("network_a", "network_b"));
        ViewGroup holder = (ViewGroup) AdManager.getInstance().getBannerView(activity);
        // Runs the main-looper tasks queued so far, so a late fill would be visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, holder.getChildCount());

        AppConfig.bannerAdList = new ArrayList<>(Arrays.asList("inhouse"));
        // Premium mode suppresses even the in-house banner, leaving no child and sending no
        // in-house request.
        AppConfig.pro = true;
        holder = (ViewGroup) AdManager.getInstance().getBannerView(activity);
        // A real sleep gives background work time to run before the main looper is drained, so an
        // unwanted request would show up.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, holder.getChildCount());
        assertTrue(placements().isEmpty());
    }

    @Test
    public void launchRuleShowsTheFullAdAndClosingOpensTheMainScreen() throws Exception {
        // Launch number 2 matches the added item, so the launch step shows a full ad.
        AdConfig.launchCount = 2;
        addItem("2");
        TransLaunchFullAdsActivity launch = Robolectric.buildActivity(TransLaunchFullAdsActivity.class,
                new Intent().putExtra("full_ads_type", "Launch")).setup().get();
        // The full ad is shown as a dialog, and the test waits until it is visible.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("full_ads"), placements());
        // While the ad is open, the launch step has not moved on.
        assertNull(shadowOf(launch).getNextStartedActivity());
        Dialog ad = ShadowDialog.getLatestDialog();
        // Closing the ad continues to the main screen and finishes the launch step.
        ad.findViewById(R.id.ads_full_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewMainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void coldStartDecidesWithTheCachedAdsConfigWhileTheEngineHasNotAnswered() throws Exception {
        // a new process: AppConfig empty, the engine's last answer cached (it lists launch 1)
        AppConfig.bannerAdList = new ArrayList<>();
        AppConfig.fullAdList = new ArrayList<>();
        Activity app = Robolectric.buildActivity(Activity.class).get();
        // Seeds the cached engine answer under _ads_response_3, taken from the local engine's data
        // file.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("_ads_response_3",
                new String(Files.readAllBytes(Paths.get("stubs/engineserver/data/adsresponse.json")), "UTF-8")).commit();
        // the version check goes to a server that takes the connection and never answers
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("engine.baseUrl", "http://127.0.0.1:" + silent.getLocalPort());
            // The splash screen moves on without waiting for the engine, and its next intent is
            // replayed into the launch step.
            Intent launch = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
            // The property is switched back before the launch step, so the ad requests reach the
            // local engine.
            System.setProperty("engine.baseUrl", localEngine.server.baseUrl());
            TransLaunchFullAdsActivity trans = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, launch).setup().get();
            // The cached config alone decides here: the launch step holds and requests full_ads.
            assertNull(shadowOf(trans).getNextStartedActivity());
            waitFor(() -> placements().contains("full_ads"));
            Robolectric.buildActivity(NewMainActivity.class).setup();
            waitFor(() -> placements().contains("banner_rectangle"));
        }
        Thread.sleep(100); // the cut-off version check falls back within this test
        // Drains the main-looper tasks queued by the fallback so they do not run into the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchWithoutRuleOrIntervalMatchContinuesAtOnce() {
        // Launch 3 matches neither the listed launch 2 nor interval 4, so no ad is shown and the
        // next screen starts at once.
        AdConfig.launchCount = 3;
        addItem("2");
        AppConfig.launchRepeatInterval = "4";
        TransLaunchFullAdsActivity launch = Robolectric.buildActivity(TransLaunchFullAdsActivity.class,
                new Intent().putExtra("full_ads_type", "Launch")).setup().get();
        assertNotNull(shadowOf(launch).getNextStartedActivity());
        // An interval of 0 also gives no ad and still moves on.
        AppConfig.launchRepeatInterval = "0";
        launch = Robolectric.buildActivity(TransLaunchFullAdsActivity.class,
                new Intent().putExtra("full_ads_type", "Launch")).setup().get();
        assertNotNull(shadowOf(launch).getNextStartedActivity());
        // another ad type only closes the step
        launch = Robolectric.buildActivity(TransLaunchFullAdsActivity.class,
                new Intent().putExtra("full_ads_type", "Exit")).setup().get();
        assertTrue(launch.isFinishing());
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertTrue(placements().isEmpty());
    }

    @Test
    public void launchAdsDecideByRuleThenIntervalAndTheFlowEndsInTheCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No inhouse entry here, so the flow runs through the two networks only.
        AppConfig.fullAdList = new ArrayList<>(Arrays.asList("network_a", "network_b"));
        int[] done = {0};
        AdConfig.launchCount = 8;
        AppConfig.fullAdInterval = "4";
        // Launch 8 with interval 4 starts the ad flow. The callback fires only after about 4
        // seconds of looper time: not by 3.9 s, but by 4.1 s.
        AdManager.getInstance().showLaunchAds(activity, () -> done[0]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(0, done[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, done[0]);

        AdConfig.launchCount = 9;
        // At launch 9 the count stays at 1 through 5 seconds.
        AdManager.getInstance().showLaunchAds(activity, () -> done[0]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, done[0]);

        // Once a rule for launch 9 is added and premium mode is on, the callback fires within 5
        // seconds and the count reaches 2.
        LaunchAdRule rule = new LaunchAdRule();
        rule.launchAt = "9";
        AppConfig.launchAdRules.add(rule);
        AppConfig.pro = true;
        AdManager.getInstance().showLaunchAds(activity, () -> done[0]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, done[0]);
    }

    @Test
    public void inhouseCampaignsBuildImageWebOrNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Pairs each campaign body with the error it must report. Web HTML gives no error. An
        // empty object or non-JSON text reports an invalid campType. An image campaign with a
        // blank imageSrc reports a missing source.
        String[] campaigns = {"{\"campType\":\"web\",\"content\":\"<b>Pro</b>\"}", "{}", "not json",
                "{\"campType\":\"image\",\"imageSrc\":\"\"}"};
        String[] errors = {null, "ADS_INHOUSE Inhouse campType null or not valid ",
                "ADS_INHOUSE Inhouse campType null or not valid ", "ADS_INHOUSE Inhouse src null "};
        for (int i = 0; i < campaigns.length; i++) {
            Result result = new Result();
            LinearLayout box = new LinearLayout(activity);
            InhouseBannerHandler handler = new InhouseBannerHandler(new AdData(box), activity,
                    new LinearLayout.LayoutParams(-1, -2), box, result);
            handler.onAdLoaded(campaigns[i], 4);
            // The campaign text is the failure message, so a failure names the case.
            assertEquals(campaigns[i], errors[i], result.error);
            if (i == 0) {
                assertSame(box, result.loaded);
                // The web view sits inside the first child of the box.
                WebView web = (WebView) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
                // a link tapped in the web ad opens in the browser
                assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://ads.example/x"));
                assertEquals("https://ads.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
            }
        }
    }

    @Test
    public void exitPromptShowsTheExitAdAndLeaveFinishesTheApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Shows the exit dialog over the activity's decor view.
        AdManager.getInstance().showExitPrompt(activity, activity.getWindow().getDecorView());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The exit ad loads asynchronously under the cp_exit placement into the dialog's custom
        // area.
        waitFor(() -> placements().contains("cp_exit") && hasAd(prompt));
        // The negative button dismisses the prompt and keeps the activity running.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertFalse(activity.isFinishing());

        AdManager.getInstance().showExitPrompt(activity, activity.getWindow().getDecorView());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static boolean hasAd(AlertDialog prompt) {
        // The dialog's custom area holds a holder view, and the ad counts as shown once that
        // holder has a child.
        ViewGroup holder = (ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.custom)).getChildAt(0);
        return holder.getChildCount() > 0;
    }
}

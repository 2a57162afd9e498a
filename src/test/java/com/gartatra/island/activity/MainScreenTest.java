/*
 * Tests NewMainActivity's drawer, search and back handling and the launch flow around it: the
 * launch ad step, handleLaunch's update dialog, prompts and topic registration, and deep links. A
 * class-level LocalEngine serves one engine server to every test, and setUp resets the static
 * AppConfig and AdConfig fields and the messaging topics, since these are static and keep their
 * values between tests. The helper happened is the shared probe: it drains the looper, then turns
 * started intents, newly shown alert dialog titles and engine requests into short strings. Tests
 * compare those strings as lists, and the helpers start and back call it for them.
 */
package com.gartatra.island.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.preference.PreferenceManager;
import android.widget.RatingBar;

import androidx.browser.customtabs.CustomTabsIntent;

import com.gartatra.island.engine.TransLaunchFullAdsActivity;
import com.gartatra.island.mynav.ui.tools.ToolsFragment;
import com.google.firebase.messaging.FirebaseMessaging;
import com.island.appnextg.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
import drift.DriftDrawer;
import engineserver.LocalEngine;

/** The main screen (drawer, search, back) and the launch flow (launch step, handleLaunch, prompts, deep links). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Titles of the update dialog and the exit prompt, matched against entries from happened.
     */
    private static final String UPDATE = "New Update is Available", EXIT = "Do you want to exit the app?";
    /**
     * One engine server serves every test in the class; each test points the app at it in setUp.
     */
    @ClassRule
    public static final LocalEngine localEngine = new LocalEngine();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * How many shown dialogs have already been reported. JUnit makes a new instance for each test,
     * so it starts at 0 every time.
     */
    private int seen;

    @Before
    public void setUp() {
        System.setProperty("engine.baseUrl", localEngine.server.baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppConfig.pro = false;
        // With these null, no update dialog or repeat prompt appears unless a test sets them.
        AppConfig.updateType = AppConfig.cpExitRepeatCount = AppConfig.rateRepeatCount = AppConfig.removeAdsRepeatCount = null;
        AppConfig.launchPrompts = new ArrayList<>();
        AppConfig.bannerAdList = new ArrayList<>();
        AppConfig.fullAdList = new ArrayList<>();
        AppConfig.exitType = null;
        AppConfig.moreAppsUrl = "https://example.com/more";
        AppConfig.rateAppUrl = "https://example.com/rate";
        // Every test starts at launch 1 unless it sets another count.
        AdConfig.launchCount = 1;
        FirebaseMessaging.getInstance().topics.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("engine.baseUrl");
    }

    /** Once the engine has answered: screens and intents started, dialog titles, engine requests (ad placements). */
    private List<String> happened(Activity a) throws InterruptedException {
        // Roughly half a second of real time, idling the looper 25 times, gives the engine's
        // replies time to arrive and be handled.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<String> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            // A chooser wraps the real intent in EXTRA_INTENT, so the wrapped intent is the one
            // reported.
            Intent t = i.hasExtra(Intent.EXTRA_INTENT) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
            out.add(t.getComponent() != null ? t.getComponent().getClassName().replaceAll(".*\\.", "")
                    + (t.hasExtra("ExitPageType") ? " " + t.getStringExtra("ExitPageType") : "")
                    : t.getAction().substring(22) + " " + (t.getData() != null ? t.getDataString() : t.getStringExtra(Intent.EXTRA_TEXT)));
        }
        // Only dialogs shown since the last call are looked at, and only alert dialogs add their
        // title.
        for (List<Dialog> shown = ShadowDialog.getShownDialogs(); seen < shown.size(); seen++) {
            if (shown.get(seen) instanceof AlertDialog) out.add(String.valueOf(shadowOf((AlertDialog) shown.get(seen)).getTitle()));
        }
        // An inhousbanner request becomes its placement value; any other request is cut at its
        // first space, leaving a name such as "requestgcm".
        for (String r : localEngine.server.received) out.add(r.replaceAll("^inhousbanner .*\"placement\":\"([^\"]*)\".*", "$1").replaceAll(" .*", ""));
        // Cleared so the next call reports only newer requests.
        localEngine.server.received.clear();
        return out;
    }

    private NewMainActivity start(Intent intent) throws InterruptedException {
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        // The events of the activity's own start are drained and dropped, so later calls to
        // happened report only what the test triggers.
        happened(a);
        return a;
    }

    private List<String> back(NewMainActivity a) throws InterruptedException {
        // Back is sent straight to onKeyDown, and the result is whatever followed it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return happened(a);
    }

    @Test
    public void toggleSlidesTheMainViewAndRowsDoTheirJobs() throws Exception {
        NewMainActivity a = start(null);
        DriftDrawer drawer = a.findViewById(R.id.pop_out_layout);
        // Child 1 of the drawer layout is the main view that slides and scales.
        View main = drawer.getChildAt(1);
        // Clicking every image button in the toolbar presses the drawer toggle.
        for (int i = 0; i < a.getBinding().toolbar.getChildCount(); i++) {
            if (a.getBinding().toolbar.getChildAt(i) instanceof ImageButton) a.getBinding().toolbar.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawer.isOpened());
        // While the drawer is open, the main view is shifted by 100 dp, scaled to 0.8, and the
        // banner is made invisible.
        assertEquals(Math.round(100 * a.getResources().getDisplayMetrics().density), main.getTranslationX(), 0.5f);
        assertEquals(0.8f, main.getScaleX(), 0.01f);
        assertEquals(View.INVISIBLE, a.getBinding().adsbanner.getVisibility());
        // kind 0: the title row beside the toggle toggles too
        a.getBinding().ll.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(drawer.isOpened());
        assertEquals(0f, main.getTranslationX(), 0.01f);
        assertEquals(View.VISIBLE, a.getBinding().adsbanner.getVisibility());
        // The first event expected from each drawer row, in row order: activities by class name,
        // the rate dialog by its title, and intents by action and data.
        String[] rows = {"BillingListActivity", "SettingActivity", "TutorialActivity", "Rate us", "VIEW https://example.com/more",
                "SEND https://play.google.com/store/apps/details?id=com.island.appnextg", "SENDTO mailto:", "AboutUsActivity"};
        assertEquals(rows.length, drawer.getNavItems().size());
        for (int i = 0; i < rows.length; i++) {
            drawer.openDrawer();
            drawer.getNavItems().get(i).performClick();
            assertEquals(rows[i], happened(a).get(0));
            assertFalse(drawer.isOpened());
            // After a click, the selected position is the clicked row's index, except for row 0,
            // which leaves it at -1.
            assertEquals(i == 0 ? -1 : i, drawer.getSelectedPosition()); // the pro row takes no highlight
        }
    }

    @Test
    public void searchFiltersTheToolsListAndCrossResetsIt() throws Exception {
        NewMainActivity a = start(null);
        a.getNavController().navigate(R.id.navigation_tools);
        happened(a);
        ToolsFragment tools = (ToolsFragment) a.getCurrentFragment();
        a.getBinding().imgSearch.performClick();
        assertEquals(View.VISIBLE, a.getBinding().rlSearch.getVisibility());
        assertEquals(View.GONE, a.getBinding().toolbar.getVisibility());
        // While search is open, the tools list is disabled and the toolbar is replaced by the
        // search bar.
        assertFalse(tools.binding.toolsContainer.isEnabled());
        // "zzz" matches no app, so the adapter's visible list becomes empty.
        a.getBinding().searchText.setText("zzz");
        happened(a);
        assertTrue(tools.appAdapter.visibleApps.isEmpty());
        // The cross closes search, brings back the toolbar, re-enables the list and restores its
        // full content.
        a.getBinding().imgCross.performClick();
        happened(a);
        assertEquals(View.GONE, a.getBinding().rlSearch.getVisibility());
        assertEquals(View.VISIBLE, a.getBinding().toolbar.getVisibility());
        assertTrue(tools.binding.toolsContainer.isEnabled());
        assertFalse(tools.appAdapter.visibleApps.isEmpty());
    }

    @Test
    public void backGoesToToolsThenOpensDrawerThenClosesSearchThenExits() throws Exception {
        NewMainActivity a = start(null);
        DriftDrawer drawer = a.findViewById(R.id.pop_out_layout);
        // The drawer is inactive on the home destination; the first back moves to tools and makes
        // it active.
        assertFalse(a.getDrawerActive());
        back(a);
        assertEquals(R.id.navigation_tools, a.getNavController().getCurrentDestination().getId());
        assertTrue(a.getDrawerActive());
        // Any destination other than tools makes it inactive again, and back returns to tools.
        a.getNavController().navigate(R.id.navigation_more_tools);
        assertFalse(a.getDrawerActive());
        back(a);
        assertEquals(R.id.navigation_tools, a.getNavController().getCurrentDestination().getId());
        // On tools, back opens the drawer and starts nothing.
        assertEquals(List.of(), back(a));
        assertTrue(drawer.isOpened());
        a.getBinding().imgSearch.performClick();
        // With search open, back closes search first and the drawer stays open; only the following
        // back brings the exit prompt.
        assertEquals(List.of(), back(a));
        assertEquals(View.GONE, a.getBinding().rlSearch.getVisibility());
        assertTrue(drawer.isOpened());
        assertEquals(EXIT, back(a).get(0));
    }

    @Test
    public void exitTypeChoosesPromptOrExitScreen() throws Exception {
        NewMainActivity a = start(null);
        a.getNavController().navigate(R.id.navigation_tools);
        ((DriftDrawer) a.findViewById(R.id.pop_out_layout)).openDrawer();
        // Types 2 and 3 open the second exit screen, 4 to 6 open the first, and 9 or no type fall
        // back to the exit prompt.
        String[] types = {"exit_type_1", "exit_type_2", "exit_type_3", "exit_type_4", "exit_type_5", "exit_type_6", "exit_type_9", null};
        String[] screens = {EXIT, "ExitAdsType2Activity ", "ExitAdsType2Activity ", "ExitAdsActivity ", "ExitAdsActivity ", "ExitAdsActivity ", EXIT, EXIT};
        for (int i = 0; i < types.length; i++) {
            AppConfig.exitType = types[i];
            // An exit screen entry ends with its type after the space, so type 4 expects
            // "ExitAdsActivity exit_type_4".
            assertEquals(screens[i] == EXIT ? EXIT : screens[i] + types[i], back(a).get(0));
        }
        // Pro users get the prompt even with a type that would otherwise open an exit screen.
        AppConfig.pro = true;
        AppConfig.exitType = "exit_type_4";
        assertEquals(EXIT, back(a).get(0));
    }

    @Test
    public void launchStepAsksForTheAdOnTheRepeatIntervalElseGoesStraightOn() throws Exception {
        AppConfig.launchNonRepeatAds = new ArrayList<>();
        // Launch 6 falls on the repeat interval of 3, so the launch step requests a full ad from
        // the engine, reported as "full_ads".
        AppConfig.launchRepeatInterval = "3";
        AppConfig.fullAdList.add("inhouse");
        AdConfig.launchCount = 6;
        Intent launch = new Intent().putExtra("full_ads_type", "Launch");
        assertEquals(List.of("full_ads"), happened(Robolectric.buildActivity(TransLaunchFullAdsActivity.class, launch).setup().get()));
        // premium, opened from a notification: launch 6 counted, no ad, the click goes on
        new PurchaseStore(RuntimeEnvironment.getApplication()).setPro(true);
        // The stored count sits at 5, so starting the splash stores 6.
        prefs.edit().putInt("_launch_count_3", 5).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("click_type", "deeplink")
                .putExtra("click_value", "gcm_rateapp").putExtra("PackageName", "com.a.mail")).setup().get();
        assertEquals(6, prefs.getInt("_launch_count_3", 0));
        launch = shadowOf(splash).getNextStartedActivity();
        AppConfig.exitType = null; // the engine sync started here ends in this test
        // Polls up to 20 times until the engine reply sets the exit type.
        for (int i = 0; i < 20 && AppConfig.exitType == null; i++) happened(splash);
        Activity trans = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, launch).setup().get();
        // For a pro user the launch step starts the main screen at once and passes the
        // notification's click extras on.
        Intent main = shadowOf(trans).getNextStartedActivity();
        assertEquals("gcm_rateapp", main.getStringExtra("click_value"));
        assertEquals("com.a.mail", main.getStringExtra("PackageName"));
    }

    @Test
    public void updateCheckFailureOrDeclineRunTheLaunchFlowWithTheUpdateDialogByType() throws Exception {
        // Type 1 with a newer latest version gives a forced update dialog: it cannot be cancelled
        // and has no visible negative button.
        AppConfig.updateType = "1";
        AppConfig.latestVersion = "2";
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertTrue(happened(a).containsAll(List.of(UPDATE, "requestgcm")));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(update).isCancelable() || update.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // Accepting opens the app's store page through a market VIEW intent.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("VIEW market://details?id=com.island.appnextg"), happened(a));
        // A failed update check shows the update dialog again.
        new UpdateFailureListener(a).onFailure(new Exception("no store"));
        assertEquals(List.of(UPDATE), happened(a));
        a.getAppUpdateManager().startUpdate(new com.google.android.play.core.appupdate.AppUpdateInfo(2, 2, 0));
        // A cancelled result for request code 530 removes the update manager's listeners and shows
        // the dialog again.
        a.onActivityResult(530, Activity.RESULT_CANCELED, null);
        assertTrue(a.getAppUpdateManager().updateManager.listeners.isEmpty());
        assertEquals(List.of(UPDATE), happened(a));
        // type 2: every third launch, "later" closes it; none when the versions match
        AppConfig.updateType = "2";
        // Launch 4 is not on the type 2 cycle, so nothing shows; launch 6 is.
        AdConfig.launchCount = 4;
        a.handleLaunch();
        assertEquals(List.of(), happened(a));
        AdConfig.launchCount = 6;
        a.handleLaunch();
        assertEquals(List.of(UPDATE), happened(a));
        update = (AlertDialog) ShadowDialog.getLatestDialog();
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        happened(a);
        assertFalse(update.isShowing());
        // Once the latest version equals the installed one, no update dialog shows.
        AppConfig.latestVersion = DeviceInfo.getAppVersion(a);
        a.handleLaunch();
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
            shown.retainAll(List.of("Rate us", "cp_start", "BillingListActivity"));
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), shown);
        }
        // With the cp_start count at "0", launch 9 falls through to the rate prompt.
        AppConfig.cpExitRepeatCount = "0"; // repeats nothing, the next repeat prompt decides
        AdConfig.launchCount = 9;
        a.handleLaunch();
        assertTrue(happened(a).contains("Rate us"));
        // Pro suppresses the rate prompt even at a count the launch prompt names.
        AppConfig.pro = true;
        AdConfig.launchCount = 2;
        a.handleLaunch();
        assertFalse(happened(a).contains("Rate us"));
    }

    @Test
    public void registrationAndTopicsOnlyWhenNeededAndVersionTopicSwapped() throws Exception {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The first launch sends both registration requests and subscribes to the topics in a
        // fixed order.
        assertTrue(happened(a).containsAll(List.of("requestgcm", "requestgcmv4")));
        String version = "AV_" + DeviceInfo.getAppVersion(a);
        List<String> topics = new ArrayList<>(messaging.topics);
        assertEquals(List.of("all", "C_" + DeviceInfo.getCountryCode(a), version, "OS_" + Build.VERSION.RELEASE,
                "DV_" + Build.MODEL, "DT_" + DeviceInfo.getDateString()), topics.subList(0, 6));
        // The seventh topic is a second DT_ topic of three word characters, a dash and four
        // digits.
        assertTrue(topics.get(6).matches("DT_\\w{3}-\\d{4}"));
        // With nothing changed, a later launch sends no requests.
        a.handleLaunch();
        assertEquals(List.of(), happened(a));
        // A stored country that differs from the device's triggers only the requestgcm request.
        prefs.edit().putString("key_country_3", "XX").commit();
        a.handleLaunch();
        assertEquals(List.of("requestgcm"), happened(a));
        // updated from version 0: only the version topic moves
        messaging.topics.clear();
        messaging.topics.add("AV_0");
        prefs.edit().putString("key_topic_app_ver", "AV_0").commit();
        a.handleLaunch();
        happened(a);
        assertEquals(List.of(version), new ArrayList<>(messaging.topics));
        assertEquals(version, prefs.getString("key_topic_app_ver", null));
        // the engine never confirmed the topics
        prefs.edit().putBoolean("_register_all_topics", false).commit();
        a.handleLaunch();
        assertEquals(List.of("requestgcmv4"), happened(a));
    }

    @Test
    public void deepLinkOpensTwoSecondsAfterLaunchAndEachValueDoesItsJob() throws Exception {
        NewMainActivity a = start(new Intent().putExtra("click_type", "url").putExtra("click_value", "https://example.com/news"));
        // The url deep link opens two seconds after launch in a custom tab, with the primary
        // colour made opaque by the OR with 0xff000000 and sharing turned on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent tab = shadowOf(a).getNextStartedActivity();
        assertEquals("https://example.com/news", tab.getDataString());
        assertEquals(a.getColor(R.color.colorPrimary) | 0xff000000, tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        assertEquals(CustomTabsIntent.SHARE_STATE_ON, tab.getIntExtra(CustomTabsIntent.EXTRA_SHARE_STATE, -1));
        String[][] cases = {{"gcm_moreapp", "VIEW https://example.com/more"}, {"gcm_rateapp", "Rate us"},
                {"gcm_removeads", "BillingListActivity"}, {"gcm_feedback", "SENDTO mailto:"},
                {"gcm_shareapp", "SEND https://play.google.com/store/apps/details?id=com.island.appnextg"},
                {"gcm_force_appUpdate", UPDATE}, {"gcm_other"}};
        for (String[] c : cases) {
            a.setIntent(new Intent().putExtra("click_type", "deeplink").putExtra("click_value", c[0]));
            new ClickIntentHandler(AdManager.getInstance(), a).run();
            // Each deeplink value is expected to give exactly the listed events; "gcm_other" gives
            // none.
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), happened(a));
        }
    }

    @Test
    public void ratingBandsAskAgainSendFeedbackOrOpenTheRatePage() throws Exception {
        NewMainActivity a = start(null);
        // Zero stars does nothing but keep the dialog open and toast; 1 to 3 stars open a feedback
        // mail, and 4 or 5 open the rate page.
        String[] expected = {"", "SENDTO mailto:", "SENDTO mailto:", "VIEW https://example.com/rate", "VIEW https://example.com/rate"};
        int[] stars = {0, 1, 3, 4, 5};
        for (int i = 0; i < stars.length; i++) {
            new PromptHelper().showRateDialog(true, a);
            Dialog rate = ShadowDialog.getLatestDialog();
            ((RatingBar) rate.findViewById(R.id.rate_bar)).setRating(stars[i]);
            rate.findViewById(R.id.rate_submit).performClick();
            List<String> shown = happened(a);
            // One "Rate us" entry is dropped, so that only what the submit led to is compared.
            shown.remove("Rate us");
            assertEquals(expected[i], String.join("", shown));
            assertEquals(stars[i] == 0, rate.isShowing());
        }
        assertEquals("Please select rating stars", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the main navigation screens under Robolectric by building NewMainActivity, and a few
 * standalone activities, then asserting on their bindings, dialogs, toasts and started intents.
 * Helpers fake the two permission states: the notification listener setting and a running
 * HPDisplay service. Other helpers install fake packages and pump the main looper. Every move to
 * ToolsFragment, through go() or a test's own cast, is followed by waiting until its loadTask
 * field is null, so assertions see the loaded app list. Started intents pile up on the activity
 * shadow, so tests drain them with started() before the clicks they check.
 */
package com.gartatra.island.mynav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.gartatra.island.HPDisplay;
import com.gartatra.island.NotiService;
import com.gartatra.island.activity.NewMainActivity;
import com.gartatra.island.activity.SelectAppsActivity;
import com.gartatra.island.activity.SettingActivity;
import com.gartatra.island.activity.TutorialActivity;
import com.gartatra.island.mynav.ui.home.HomeFragment;
import com.gartatra.island.mynav.ui.tools.MoreFragment;
import com.gartatra.island.mynav.ui.tools.ToolsFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.island.appnextg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ui.PrefsStore;
import config.AppConfig;
import databinding.FragmentToolsBinding;
import engine.app.exitapp.ExitAdsActivity;
import engine.app.exitapp.ExitAdsType2Activity;
import engine.app.inapp.BillingListActivity;
import engine.app.ui.AboutUsActivity;
import model.AppInfoItem;

/** Home, Tools, More and the small screens, run as NewMainActivity hosts them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Application context used by the helpers; it is set again in setUp before each test.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Points the engine base URL property at a loopback address for each test; tearDown clears
        // it so the value does not carry over to other test classes.
        System.setProperty("engine.baseUrl", "http://127.0.0.1:9");
        // These static AppConfig fields are reset before every test because one test sets
        // billingHidden to "1", and the Tools billing row hides on that value.
        AppConfig.billingHidden = "0";
        AppConfig.moreAppsUrl = "https://example.com/more";
    }

    @After
    public void tearDown() {
        System.clearProperty("engine.baseUrl");
    }

    /**
     * Sets both permission states at once, replacing whatever was there. When listener is true,
     * this app's NotiService component is written into the secure enabled_notification_listeners
     * setting; when false, an empty string is written. When service is true, the shadow
     * ActivityManager reports HPDisplay as running; when false, it reports no services.
     */
    private void grant(boolean listener, boolean service) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                listener ? new ComponentName(app, NotiService.class).flattenToString() : "");
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, HPDisplay.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(service ? List.of(info) : new ArrayList<>());
    }

    /**
     * Registers a fake package with the shadow package manager under the given label. Passing
     * FLAG_SYSTEM marks it as a system app, which the app lists in these tests must leave out.
     */
    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Runs the tasks already posted to the main looper, so posted UI work such as navigation and
     * list updates finishes before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between checks. This lets
     * work that finishes later post its result back. After roughly 5 seconds the final assertTrue
     * fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the destination fragment currently shown, as the primary navigation fragment of the
     * nav host's child fragment manager. Tests use it to see where the app moved.
     */
    private static Fragment current(Activity a) {
        return ((NewMainActivity) a).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_new_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Navigates through the nav host's controller and runs the posted work. When the result is a
     * ToolsFragment, it also waits for loadTask to clear, so the caller gets bindings that reflect
     * the loaded apps.
     */
    private static Fragment go(Activity a, int destination) throws InterruptedException {
        Navigation.findNavController(a, R.id.nav_host_fragment_activity_new_main).navigate(destination);
        idle();
        Fragment f = current(a);
        if (f instanceof ToolsFragment) waitFor(() -> ((ToolsFragment) f).loadTask == null);
        return f;
    }

    /** Drains the started activities: component class, or the action (of the chooser's target). */
    private static List<String> started(Activity a) {
        List<String> out = new ArrayList<>();
        // Each call empties the shadow's queue, so calling it and ignoring the result clears
        // intents left over from earlier steps.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            // A chooser carries its real intent in EXTRA_INTENT, so that inner intent is reported;
            // for example, a share chooser yields ACTION_SEND.
            Intent target = i.hasExtra(Intent.EXTRA_INTENT) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
            // Explicit intents are reported by component class name, implicit ones by action.
            out.add(target.getComponent() != null ? target.getComponent().getClassName() : target.getAction());
        }
        return out;
    }

    /**
     * Keeps the adapter's order, so tests can compare the exact sequence of labels shown.
     */
    private static List<String> labels(List<AppInfoItem> apps) {
        List<String> out = new ArrayList<>();
        for (AppInfoItem app : apps) out.add(app.label);
        return out;
    }

    @Test
    public void homeShowsTheFirstUnmetStepOnResumeAndGoesToToolsWhenAllAreDone() throws Exception {
        // With neither permission, Home shows only the notification step, together with tvFirst.
        grant(false, false);
        ActivityController<NewMainActivity> c = Robolectric.buildActivity(NewMainActivity.class).setup();
        idle();
        HomeFragment home = (HomeFragment) current(c.get());
        assertEquals(View.VISIBLE, home.binding.parentNotificationPermission.getVisibility());
        assertEquals(View.GONE, home.binding.parentAccesOverlay.getVisibility());
        assertEquals(View.GONE, home.binding.parentSelectApps.getVisibility());
        assertEquals(View.VISIBLE, home.binding.tvFirst.getVisibility());

        // Granting the listener and then pausing and resuming moves Home to the overlay step,
        // which shows the steps are re-checked on resume. tvFirst becomes INVISIBLE rather than
        // GONE.
        grant(true, false);
        c.pause().resume();
        assertEquals(View.VISIBLE, home.binding.parentAccesOverlay.getVisibility());
        assertEquals(View.GONE, home.binding.parentNotificationPermission.getVisibility());
        assertEquals(View.INVISIBLE, home.binding.tvFirst.getVisibility());

        // With both permissions but no saved apps, Home stays on screen, offers app selection and
        // leaves the switch unchecked.
        grant(true, true);
        c.pause().resume();
        idle();
        assertEquals(View.VISIBLE, home.binding.parentSelectApps.getVisibility());
        assertEquals(app.getString(R.string.select_apps), home.binding.btnMain.getText().toString());
        assertFalse(home.binding.switchNetBlock.isChecked());
        assertSame(home, current(c.get()));

        // Once a package list is saved, the next resume leaves Home for Tools. The cast fails if
        // Tools was not reached, and the wait lets its load finish.
        new PrefsStore(app).setDownloadPackages(new ArrayList<>(List.of("com.a.mail")));
        c.pause().resume();
        idle();
        ToolsFragment tools = (ToolsFragment) current(c.get());
        waitFor(() -> tools.loadTask == null);
    }

    @Test
    public void permissionSheetOpensTheSettingsOnAllowAndClosesOnCancel() {
        grant(false, false);
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
        HomeFragment home = (HomeFragment) current(a);
        // Drains the intents from start-up, so the later list holds only what the sheet launches.
        started(a);
        // With the listener missing, the main button opens a bottom sheet whose header names the
        // notification step.
        home.binding.btnMain.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        assertEquals(a.getString(R.string.accessibility_noti_dis), ((TextView) sheet.findViewById(R.id.txtHeader)).getText().toString());
        // The positive button must both dismiss the sheet and launch the notification listener
        // settings action.
        sheet.findViewById(R.id.btnPos).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(List.of("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), started(a));

        // The overlay row opens the same sheet layout with the overlay header; its negative button
        // dismisses the sheet without launching anything.
        home.binding.parentAccesOverlay.performClick();
        sheet = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.accessibility_perm_dis), ((TextView) sheet.findViewById(R.id.txtHeader)).getText().toString());
        sheet.findViewById(R.id.btnNeg).performClick();
        assertFalse(sheet.isShowing());
        assertTrue(started(a).isEmpty());
    }

    @Test
    public void checkboxGoesToToolsOnlyWithBothPermissionsAndTutorialButtonOpensTutorial() throws Exception {
        // With the listener granted but HPDisplay not running, the switch must stay unchecked,
        // show a toast and keep Home on screen.
        grant(true, false);
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
        HomeFragment home = (HomeFragment) current(a);
        home.binding.switchNetBlock.performClick();
        assertFalse(home.binding.switchNetBlock.isChecked());
        assertEquals("Please start Service", ShadowToast.getTextOfLatestToast());
        assertSame(home, current(a));

        started(a);
        home.binding.btnStartStop.performClick();
        assertTrue(started(a).contains(TutorialActivity.class.getName()));

        // Once the service also runs, the same click navigates to Tools.
        grant(true, true);
        home.binding.switchNetBlock.performClick();
        idle();
        ToolsFragment tools = (ToolsFragment) current(a);
        waitFor(() -> tools.loadTask == null);
    }

    @Test
    public void iconStripShowsUpToFiveIconsAndCountsTheRest() throws Exception {
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
        // Each pair is {saved app count, icons expected}. For example, {7, 5} fills all five icons
        // and shows the remaining 7 - 5 = 2 as "+2". With five or fewer apps, no count text is
        // shown.
        int[][] cases = {{0, 0}, {1, 1}, {3, 3}, {5, 5}, {7, 5}};
        for (int[] c : cases) {
            ArrayList<String> selected = new ArrayList<>();
            for (int i = 0; i < c[0]; i++) selected.add("com.app" + i);
            new PrefsStore(app).setDownloadPackages(selected);
            // Navigating again after each save lets Tools read the newly saved list.
            FragmentToolsBinding b = ((ToolsFragment) go(a, R.id.navigation_tools)).binding;
            int shown = 0;
            for (ImageView icon : Arrays.asList(b.appIcon1, b.appIcon2, b.appIcon3, b.appIcon4, b.appIcon5)) {
                if (icon.getVisibility() == View.VISIBLE) shown++;
            }
            assertEquals("icons for " + c[0], c[1], shown);
            assertEquals("count for " + c[0], c[0] > 5, b.txtAppUsage.getVisibility() == View.VISIBLE);
            if (c[0] > 5) assertEquals("+2", b.txtAppUsage.getText().toString());
        }
    }

    @Test
    public void islandSwitchFlipsTheFlagAndTheLayoutKeys() throws Exception {
        grant(true, true);
        new PrefsStore(app).setDownloadPackages(new ArrayList<>(List.of("com.a.mail")));
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
        ToolsFragment tools = (ToolsFragment) current(a);
        waitFor(() -> tools.loadTask == null);
        // Layout values are read from the preference file named after the package; the island flag
        // itself is read through PrefsStore.
        SharedPreferences layout = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        assertTrue(tools.binding.switchNetBlock.isChecked());

        // Turning the island off must store the disabled flag and the closed-state width and
        // height values checked below. Turning it on again restores the open-state values.
        tools.binding.switchNetBlock.performClick();
        assertFalse(tools.binding.switchNetBlock.isChecked());
        assertFalse(new PrefsStore(app).isDynamicIslandEnabled());
        assertEquals(0, layout.getInt("width2", -1));
        assertEquals(-2222, layout.getInt("heightclosed", 0));

        tools.binding.switchNetBlock.performClick();
        assertTrue(tools.binding.switchNetBlock.isChecked());
        assertTrue(new PrefsStore(app).isDynamicIslandEnabled());
        assertEquals(1014, layout.getInt("width2", -1));
        assertEquals(563, layout.getInt("heightopen", 0));
    }

    @Test
    public void appListSeedsUserAppsSelectsOnlyFoundAppsAndDoneBarSaves() throws Exception {
        // Three user apps and one system app are installed; the system app must not appear in the
        // Tools list.
        install("com.a.mail", "Mail", 0);
        install("com.a.maps", "Maps", 0);
        install("com.a.notes", "Notes", 0);
        install("com.a.system", "System", ApplicationInfo.FLAG_SYSTEM);
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
        ToolsFragment tools = (ToolsFragment) go(a, R.id.navigation_tools);
        List<String> shown = labels(tools.appAdapter.visibleApps);
        assertTrue(shown.containsAll(List.of("Mail", "Maps", "Notes")));
        assertFalse(shown.contains("System"));
        // With no saved selection, every loaded app starts selected, so the toggle offers
        // deselect-all.
        assertEquals(tools.appAdapter.allApps.size(), tools.appAdapter.selectedApps.size());
        assertEquals(app.getString(R.string.deSelectAll), tools.binding.txtSelectDesect.getText().toString());

        // Clearing the selection changes it from the saved state, which reveals the done bar.
        tools.binding.txtSelectDesect.performClick();
        assertTrue(tools.appAdapter.selectedApps.isEmpty());
        assertEquals(View.VISIBLE, tools.binding.layoutDone.getVisibility());

        // A search also runs through loadTask, so the test waits before reading visibleApps. "ma"
        // matches Mail and Maps but not Notes.
        tools.searchApps("ma");
        waitFor(() -> tools.loadTask == null);
        assertEquals(List.of("Mail", "Maps"), labels(tools.appAdapter.visibleApps));
        // selectAll acts on the filtered apps only, so the selection becomes exactly the two
        // matches, in list order.
        tools.appAdapter.selectAll();
        assertEquals(List.of("com.a.mail", "com.a.maps"), tools.appAdapter.selectedApps);

        // Done writes the current selection to PrefsStore in order and hides the bar.
        tools.binding.layoutDone.performClick();
        assertEquals(View.GONE, tools.binding.layoutDone.getVisibility());
        assertEquals(List.of("com.a.mail", "com.a.maps"), new PrefsStore(app).getDownloadPackages());
    }

    @Test
    public void toolsRowsAndClickValueOpenTheirScreensAndBillingRowHidesOnFlag() throws Exception {
        // The deeplink extras must cause TutorialActivity to start by the time Tools is shown.
        // Intents started before that are drained first.
        Intent intent = new Intent(app, NewMainActivity.class)
                .putExtra("click_type", "deeplink").putExtra("click_value", "KEY_DASHBOARD_TUTORIAL");
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        idle();
        started(a);
        ToolsFragment tools = (ToolsFragment) go(a, R.id.navigation_tools);
        assertTrue(started(a).contains(TutorialActivity.class.getName()));
        assertEquals(View.VISIBLE, tools.binding.rlBiiling.getVisibility());
        tools.binding.rlSetting.performClick();
        tools.binding.rlSelectAppsList.performClick();
        tools.binding.rlBiiling.performClick();
        assertTrue(started(a).containsAll(List.of(SettingActivity.class.getName(),
                SelectAppsActivity.class.getName(), BillingListActivity.class.getName())));
        tools.binding.rlMoreTools.performClick();
        idle();
        assertTrue(current(a) instanceof MoreFragment);

        // After billingHidden changes, navigating to Tools again must show the billing row as
        // GONE.
        AppConfig.billingHidden = "1";
        assertEquals(View.GONE, ((ToolsFragment) go(a, R.id.navigation_tools)).binding.rlBiiling.getVisibility());
    }

    @Test
    public void moreRowsRateAboutFeedbackMoreAppsShareAndBack() throws Exception {
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
        MoreFragment more = (MoreFragment) go(a, R.id.navigation_more_tools);
        // Drains earlier intents, so only the four row clicks are checked.
        started(a);
        more.binding.rlAboutUs.performClick();
        more.binding.rlFeedback.performClick();
        more.binding.rlMoreApps.performClick();
        more.binding.rlShare.performClick();
        // Three of the rows send implicit intents, so they are matched by action; started()
        // unwraps a chooser to its target's action.
        assertTrue(started(a).containsAll(List.of(AboutUsActivity.class.getName(), Intent.ACTION_SENDTO,
                Intent.ACTION_VIEW, Intent.ACTION_SEND)));
        // Rate us opens a dialog rather than an activity; the dialog is recognised by its rating
        // bar.
        more.binding.rlRateus.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rate_bar));
        // Back returns to Tools, and the test waits for Tools to finish loading.
        more.binding.icBack.performClick();
        idle();
        ToolsFragment tools = (ToolsFragment) current(a);
        waitFor(() -> tools.loadTask == null);
    }

    @Test
    public void selectAppsListsUserAppsAndSavesTheSelectionInOrder() {
        install("com.a.mail", "Mail", 0);
        install("com.a.maps", "Maps", 0);
        install("com.a.system", "System", ApplicationInfo.FLAG_SYSTEM);
        SelectAppsActivity s = Robolectric.buildActivity(SelectAppsActivity.class).setup().get();
        idle();
        assertFalse(labels(s.adapter.allApps).contains("System"));
        // Opening the screen seeds the saved list with the user apps, so that list is read back as
        // the base for the expected order.
        ArrayList<String> expected = new PrefsStore(app).getDownloadPackages();
        assertTrue(expected.containsAll(List.of("com.a.mail", "com.a.maps")));
        // Save is disabled before any change.
        assertFalse(s.saveButton.isEnabled());

        RecyclerView list = s.findViewById(R.id.select_apps_list);
        // The Mail row is found by its position in visibleApps, since this test does not fix the
        // list order.
        View mailRow = list.findViewHolderForAdapterPosition(labels(s.adapter.visibleApps).indexOf("Mail")).itemView;
        // Two taps deselect and then reselect Mail, which moves it to the end of the saved order.
        // The expected list is rebuilt the same way below.
        mailRow.performClick();
        mailRow.performClick();
        expected.remove("com.a.mail");
        expected.add("com.a.mail");
        s.saveButton.performClick();
        assertEquals(expected, new PrefsStore(app).getDownloadPackages());
        // Saving also finishes the screen.
        assertTrue(s.isFinishing());
    }

    @Test
    public void tutorialAboutAndExitScreensDoTheirJobs() {
        // launch is given the application context, so its intent must carry
        // FLAG_ACTIVITY_NEW_TASK; the intent is read from the application's shadow.
        TutorialActivity.launch(app);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        tutorial.findViewById(R.id.tutorial_done).performClick();
        assertTrue(tutorial.isFinishing());

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        // ExitAdsType2Activity is held as an ExitAdsActivity, so it is a subclass. The
        // ExitPageType extra names the exit page type.
        ExitAdsActivity exit = Robolectric.buildActivity(ExitAdsType2Activity.class,
                new Intent(app, ExitAdsType2Activity.class).putExtra("ExitPageType", "exit_type_2")).setup().get();
        exit.findViewById(R.id.exit_rate).performClick();
        // Submitting the rating dialog without choosing stars must show a toast instead of going
        // on.
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_submit).performClick();
        assertEquals("Please select rating stars", ShadowToast.getTextOfLatestToast());
        // Stay, and Leave on the base exit screen, both finish their activity.
        exit.findViewById(R.id.exit_stay).performClick();
        assertTrue(exit.isFinishing());
        ExitAdsActivity leave = Robolectric.buildActivity(ExitAdsActivity.class).setup().get();
        leave.findViewById(R.id.exit_leave).performClick();
        assertTrue(leave.isFinishing());
    }
}

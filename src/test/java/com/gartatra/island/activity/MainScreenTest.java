package com.gartatra.island.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.gartatra.island.mynav.ui.tools.ToolsFragment;
import com.island.appnextg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import config.AppConfig;
import drift.DriftDrawer;

/** The main screen's drawer, toolbar search and back key, as the launch opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private NewMainActivity a;
    private DriftDrawer drawer;

    @Before
    public void setUp() {
        System.setProperty("engine.baseUrl", "http://127.0.0.1:9");
        AppConfig.pro = false;
        AppConfig.exitType = null;
        AppConfig.updateType = null;
        AppConfig.launchPrompts = new ArrayList<>();
        AppConfig.cpExitRepeatCount = AppConfig.rateRepeatCount = AppConfig.removeAdsRepeatCount = null;
        AppConfig.moreAppsUrl = "https://example.com/more";
        for (String label : new String[]{"Mail", "Notes"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.a." + label;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = label;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        a = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        drawer = a.findViewById(R.id.pop_out_layout);
        idle();
    }

    @After
    public void tearDown() {
        System.clearProperty("engine.baseUrl");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ToolsFragment tools() throws InterruptedException {
        idle();
        ToolsFragment tools = (ToolsFragment) a.getCurrentFragment();
        for (int i = 0; i < 300 && tools.loadTask != null; i++) {
            Thread.sleep(10);
            idle();
        }
        return tools;
    }

    private void back() {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** What the last action opened: an exit screen with its type, another screen, an intent, or a dialog. */
    private String opened() {
        Intent i = shadowOf(a).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (i == null) {
            if (dialog == null || !dialog.isShowing()) return null;
            dialog.dismiss();
            return dialog.findViewById(R.id.rate_bar) != null ? "rate dialog" : "exit prompt";
        }
        Intent target = i.hasExtra(Intent.EXTRA_INTENT) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
        if (target.getComponent() == null) {
            return target.getAction() + " " + (target.getData() != null ? target.getDataString() : target.getStringExtra(Intent.EXTRA_TEXT));
        }
        String name = target.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1) + (target.hasExtra("ExitPageType") ? " " + target.getStringExtra("ExitPageType") : "");
    }

    @Test
    public void toggleSlidesTheMainViewAndRowsDoTheirJobs() {
        View main = drawer.getChildAt(1);
        for (int i = 0; i < a.getBinding().toolbar.getChildCount(); i++) {
            if (a.getBinding().toolbar.getChildAt(i) instanceof ImageButton) a.getBinding().toolbar.getChildAt(i).performClick();
        }
        idle();
        assertTrue(drawer.isOpened());
        assertEquals(Math.round(100 * a.getResources().getDisplayMetrics().density), main.getTranslationX(), 0.5f);
        assertEquals(0.8f, main.getScaleX(), 0.01f);
        assertEquals(View.INVISIBLE, a.getBinding().adsbanner.getVisibility());
        // the title row beside the toggle works the drawer like the toggle
        a.getBinding().ll.performClick();
        idle();
        assertFalse(drawer.isOpened());
        assertEquals(0f, main.getTranslationX(), 0.01f);
        assertEquals(View.VISIBLE, a.getBinding().adsbanner.getVisibility());

        String[] rows = {"BillingListActivity", "SettingActivity", "TutorialActivity", "rate dialog",
                "android.intent.action.VIEW https://example.com/more",
                "android.intent.action.SEND https://play.google.com/store/apps/details?id=com.island.appnextg",
                "android.intent.action.SENDTO mailto:", "AboutUsActivity"};
        assertEquals(rows.length, drawer.getNavItems().size());
        for (int i = 0; i < rows.length; i++) {
            drawer.openDrawer();
            drawer.getNavItems().get(i).performClick();
            idle();
            assertEquals(rows[i], opened());
            assertFalse(drawer.isOpened());
            // the pro row keeps the highlight where it was
            assertEquals(i == 0 ? -1 : i, drawer.getSelectedPosition());
        }
    }

    @Test
    public void searchFiltersTheToolsListAndCrossResetsIt() throws Exception {
        a.getNavController().navigate(R.id.navigation_tools);
        ToolsFragment tools = tools();
        a.getBinding().imgSearch.performClick();
        assertEquals(View.VISIBLE, a.getBinding().rlSearch.getVisibility());
        assertEquals(View.GONE, a.getBinding().toolbar.getVisibility());
        assertFalse(tools.binding.toolsContainer.isEnabled());
        a.getBinding().searchText.setText("not");
        assertEquals(1, tools().appAdapter.visibleApps.size());
        assertEquals("Notes", tools.appAdapter.visibleApps.get(0).label);

        a.getBinding().imgCross.performClick();
        assertEquals(View.GONE, a.getBinding().rlSearch.getVisibility());
        assertEquals(View.VISIBLE, a.getBinding().toolbar.getVisibility());
        assertTrue(tools.binding.toolsContainer.isEnabled());
        assertTrue(tools().appAdapter.visibleApps.size() >= 2);
    }

    @Test
    public void backGoesToToolsThenOpensDrawerThenClosesSearchThenExits() {
        assertFalse(a.getDrawerActive());
        back();
        assertEquals(R.id.navigation_tools, a.getNavController().getCurrentDestination().getId());
        assertTrue(a.getDrawerActive());
        a.getNavController().navigate(R.id.navigation_more_tools);
        idle();
        assertFalse(a.getDrawerActive());
        back();
        assertEquals(R.id.navigation_tools, a.getNavController().getCurrentDestination().getId());

        back();
        assertTrue(drawer.isOpened());
        assertNull(opened());
        a.getBinding().imgSearch.performClick();
        back();
        assertEquals(View.GONE, a.getBinding().rlSearch.getVisibility());
        assertTrue(drawer.isOpened());
        assertNull(opened());
        back();
        assertEquals("exit prompt", opened());
    }

    @Test
    public void exitTypeChoosesPromptOrExitScreen() {
        a.getNavController().navigate(R.id.navigation_tools);
        drawer.openDrawer();
        idle();
        String[] types = {"exit_type_1", "exit_type_2", "exit_type_3", "exit_type_4", "exit_type_5", "exit_type_6", "exit_type_9", null};
        String[] expected = {"exit prompt", "ExitAdsType2Activity exit_type_2", "ExitAdsType2Activity exit_type_3",
                "ExitAdsActivity exit_type_4", "ExitAdsActivity exit_type_5", "ExitAdsActivity exit_type_6", "exit prompt", "exit prompt"};
        for (int i = 0; i < types.length; i++) {
            AppConfig.exitType = types[i];
            back();
            assertEquals(String.valueOf(types[i]), expected[i], opened());
        }
        AppConfig.pro = true;
        AppConfig.exitType = "exit_type_4";
        back();
        assertEquals("exit prompt", opened());
    }
}

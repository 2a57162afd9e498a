/*
 * Runs the app's start as one scenario against a local EngineServer: the splash, the launch ad
 * step, then the main screen, checking each intent that hands control to the next activity. The
 * server listens on a free port, and its base URL reaches the app through the "engine.baseUrl"
 * system property; the finally block clears the property and stops the server. Asynchronous steps
 * are awaited with waitFor, which alternates looper idling with real sleeps so that both posted
 * messages and work on other threads can progress. At the end the test prints the main screen's
 * visible texts and tries to render the window to a PNG.
 */
package com.gartatra.island;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatra.island.activity.NewMainActivity;
import com.gartatra.island.activity.SplashActivity;
import com.gartatra.island.engine.TransLaunchFullAdsActivity;
import com.gartatra.island.mynav.ui.home.HomeFragment;
import com.island.appnextg.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import config.AdConfig;
import config.AppConfig;
import drift.DriftDrawer;
import engineserver.EngineServer;

/** The start as the user makes it, against the engine server stand-in: prints the main screen's texts, writes its PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensTheMainScreen() throws Exception {
        // Port 0 lets the server pick a free port; its answers come from files under the given
        // data directory.
        EngineServer server = new EngineServer(0, new File("stubs/engineserver/data"));
        server.start();
        System.setProperty("engine.baseUrl", server.baseUrl());
        try {
            // the system starts the manifest's providers; Robolectric leaves that to the test
            Robolectric.setupContentProvider(PicassoProvider.class);
            // Cleared so the wait below only passes once the engine's reply has set the exit type
            // again.
            AppConfig.exitType = null;
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Building the splash counts this as launch 1.
            assertEquals(1, AdConfig.launchCount);
            Intent launch = shadowOf(splash).getNextStartedActivity();
            // The splash hands off to the launch ad step, marked by the "Launch" value of
            // full_ads_type.
            assertEquals("Launch", launch.getStringExtra("full_ads_type"));
            // the engine's answer (the stand-in's ads config) is in before the launch step decides
            waitFor(() -> "exit_type_2".equals(AppConfig.exitType));
            TransLaunchFullAdsActivity trans = Robolectric.buildActivity(TransLaunchFullAdsActivity.class, launch).setup().get();
            // its launch rule (launch 1) shows the full-screen ad; closing it goes on
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // Closing the full-screen ad dialog lets the launch step finish and start the main
            // screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.ads_full_close).performClick();
            waitFor(() -> trans.isFinishing());
            Intent next = shadowOf(trans).getNextStartedActivity();
            assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
            NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
            long settled = SystemClock.uptimeMillis() + 3000; // handleLaunch, then the deep-link check 2 s later
            waitFor(() -> SystemClock.uptimeMillis() > settled);
            assertTrue(main.getCurrentFragment() instanceof HomeFragment);
            assertTrue(main.getBinding().toolbar.isShown());
            DriftDrawer drawer = main.findViewById(R.id.pop_out_layout);
            // Eight drawer rows, the same count MainScreenTest checks row by row.
            assertEquals(8, drawer.getNavItems().size());
            // At least one banner view has been added to the banner container once the screen has
            // settled.
            assertTrue(main.getBinding().adsbanner.getChildCount() > 0);
            System.out.println("Main screen texts:");
            View root = main.getWindow().getDecorView();
            printTexts(root);
            // Rendering has its own try block, so a graphics failure is only printed and the
            // test's result does not depend on it.
            try {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screen written to target/main-screen.png");
            } catch (Throwable e) {
                System.out.println("No PNG (graphics unavailable): " + e);
            }
        } finally {
            System.clearProperty("engine.baseUrl");
            server.stop();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds, each moving the looper clock 20 ms and sleeping 20 ms of real
        // time, which is about 10 s; the final assert then fails the test if the condition never
        // held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void printTexts(View view) {
        // Walks the tree depth first and prints each non-empty text, skipping any subtree that is
        // not shown.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

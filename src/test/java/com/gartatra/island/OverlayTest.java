/*
 * Drives the floating overlay end to end under Robolectric. Each test feeds notifications into
 * NotiService or sends broadcasts through HPDisplay, advances the main looper, and then reads
 * visibility, texts and window parameters from HPDisplay's pill, expanded, music, call and
 * charging views. Setup stores the allowed package list in PrefsStore before either service is
 * created, and it connects HPDisplay before NotiService is set up. Updates and hide timers run as
 * looper messages, so every check follows an idle of the looper's clock. Teardown destroys the
 * display after each test.
 */
package com.gartatra.island;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartatra.island.activity.SettingActivity;
import com.island.appnextg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.PrefsStore;

/** NotiService -> HPDisplay's overlay windows, and SettingActivity moving them. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    /**
     * Three of these names, plus the app's own package, go on the allowed list in setup; the tests
     * use other package names for apps outside that list.
     */
    static final String CHAT = "com.example.chat", PLAYER = "com.example.player", DIALER = "com.example.dialer";
    final Context ctx = RuntimeEnvironment.getApplication();
    final String self = ctx.getPackageName();
    /**
     * Shared with Robolectric's audio shadow, so tests can mark music as active and read back the
     * media key events the overlay dispatches.
     */
    final AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    HPDisplay display;
    NotiService noti;

    @Before
    public void start() {
        // Real view animations make expand and collapse run as timed animations, which the 500 ms
        // idles after long clicks and collapsing clicks let finish.
        ShadowView.setUseRealViewAnimations(true);
        // The list is written before the services start; posts from packages outside it are
        // expected to show nothing.
        new PrefsStore(ctx).setDownloadPackages(new ArrayList<>(Arrays.asList(self, CHAT, PLAYER, DIALER)));
        display = Robolectric.setupService(HPDisplay.class);
        // setupService only creates the service, so the connect callback is called by hand, and
        // before NotiService exists.
        display.onServiceConnected();
        noti = Robolectric.setupService(NotiService.class);
    }

    @After
    public void stop() {
        display.onDestroy();
    }

    Notification.Builder note(String title) {
        // Every note carries the text "hello", which the pill's description is expected to show.
        return new Notification.Builder(ctx, "c").setContentTitle(title).setContentText("hello");
    }

    StatusBarNotification sbn(String pkg, Notification n) {
        // Every notification uses id 1 and a null tag with post time 0, so a second post from the
        // same package has the same identity as the first.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0L);
    }

    PendingIntent broadcast(String action) {
        // The request code comes from the action's hash, so "content" and "delete" get separate
        // PendingIntents; lastBroadcast later reports which one was sent.
        return PendingIntent.getBroadcast(ctx, action.hashCode(), new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    void idle(long ms) {
        // Moves the paused main looper's clock forward and runs every message that falls due in
        // that span; for example idle(2000) followed by idle(1000) reaches a 3000 ms timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String lastBroadcast() {
        // Returns the action of the most recent broadcast, or null when nothing has been sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void postedNotificationShowsThePill() {
        Drawable icon = new ColorDrawable(Color.RED);
        // The icon is registered with the package manager so the pill can be checked for that
        // exact drawable instance with assertSame.
        shadowOf(ctx.getPackageManager()).setApplicationIcon(self, icon);
        noti.onNotificationPosted(sbn(self, note("Anna").build()));
        idle(10);
        assertEquals(View.VISIBLE, display.popupView.getVisibility());
        // A new post shows only the compact pill; the expanded view gets the same title but stays
        // hidden.
        assertEquals(View.GONE, display.popupExpandView.getVisibility());
        assertEquals("Anna", text(display.popupView, R.id.label));
        assertEquals("hello", text(display.popupView, R.id.description));
        assertEquals("Anna", text(display.popupExpandView, R.id.label));
        assertSame(icon, ((ImageView) display.popupView.findViewById(R.id.icon)).getDrawable());
        assertEquals(View.GONE, display.musicPopupView.getVisibility());
        assertEquals(View.GONE, display.callPopupView.getVisibility());
    }

    @Test
    public void pillClickOpensLongPressExpandsAndClickCollapses() {
        noti.onNotificationPosted(sbn(self, note("Anna").setContentIntent(broadcast("content")).build()));
        idle(10);
        // With a content intent set, a click on the pill sends that PendingIntent, which shows up
        // as the "content" broadcast.
        display.popupView.performClick();
        assertEquals("content", lastBroadcast());
        // A long click swaps the pill for the expanded view, and a click on the expanded view
        // swaps them back; each swap gets 500 ms to animate.
        display.popupView.performLongClick();
        idle(500);
        assertEquals(View.VISIBLE, display.popupExpandView.getVisibility());
        assertEquals(View.GONE, display.popupView.getVisibility());
        display.popupExpandView.performClick();
        idle(500);
        assertEquals(View.VISIBLE, display.popupView.getVisibility());
        assertEquals(View.GONE, display.popupExpandView.getVisibility());

        // Reposted without a content intent, a click falls back to starting the package's launch
        // intent.
        noti.onNotificationPosted(sbn(self, note("Anna").build()));
        idle(10);
        display.popupView.performClick();
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ctx.getPackageManager().getLaunchIntentForPackage(self).getComponent(), launched.getComponent());
    }

    @Test
    public void settingsMoveTheOpenWindows() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SeekBar) settings.findViewById(R.id.seek_y_position)).setProgress(50);
        ((SeekBar) settings.findViewById(R.id.seek_height)).setProgress(60);
        // Stored values are in scaled units, and the expected pixels come from multiplying by
        // scaledDensity; at a density of 2, 50 would become a window y of 100.
        float density = ctx.getResources().getDisplayMetrics().scaledDensity;
        // Each row holds the radio to click, the camera position PrefsStore must then hold (1 to
        // 3), and the gravity expected on the music window.
        int[][] cameraToGravity = {{R.id.radio_left, 1, 8388659}, {R.id.radio_centre, 2, 49}, {R.id.radio_right, 3, 8388661}};
        for (int[] row : cameraToGravity) {
            settings.findViewById(row[0]).performClick();
            idle(10);
            assertEquals(row[1], new PrefsStore(ctx).getCameraPosition());
            // The music window's current parameters are read through reflection from its view
            // root's mWindowAttributes, so the check sees what the open window actually has after
            // the click.
            WindowManager.LayoutParams window = ReflectionHelpers.getField(
                    ReflectionHelpers.callInstanceMethod(display.musicPopupView, "getViewRootImpl"), "mWindowAttributes");
            assertEquals(row[2], window.gravity);
            assertEquals((int) (50 * density), window.y);
        }
        assertEquals(50, new PrefsStore(ctx).getYPosition());
        // The height setting lands on the call panel's rl view as its minimum height.
        assertEquals((int) (60 * density), display.callPopupView.findViewById(R.id.rl).getMinimumHeight());
    }

    @Test
    public void onlySelectedAppsShowAndOnlyWhileEnabled() {
        // Neither package is on the allowed list, and "com.other.player" differs from PLAYER, so
        // both posts are dropped.
        noti.onNotificationPosted(sbn("com.example.other", note("X").build()));
        noti.onNotificationPosted(sbn("com.other.player", note("Y").build()));
        idle(10);
        assertEquals(View.GONE, display.popupView.getVisibility());
        assertEquals(View.GONE, display.musicPopupView.getVisibility());

        // The key_dynamic_island switch in default preferences turns the overlay off: a call from
        // the listed dialer and a power connection both stay hidden.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("key_dynamic_island", false).commit();
        noti.onNotificationPosted(sbn(DIALER, note("Bob").setCategory(Notification.CATEGORY_CALL).build()));
        display.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(10);
        assertEquals(View.GONE, display.callPopupView.getVisibility());
        assertEquals(View.GONE, display.chargingView.getVisibility());

        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("key_dynamic_island", true).commit();
        // The switch is back on, but emptying the stored list after the services started still
        // hides the call, so each post is checked against the list stored at that moment.
        new PrefsStore(ctx).setDownloadPackages(new ArrayList<>());
        noti.onNotificationPosted(sbn(DIALER, note("Bob").setCategory(Notification.CATEGORY_CALL).build()));
        idle(10);
        assertEquals(View.GONE, display.callPopupView.getVisibility());
    }

    @Test
    public void musicShowsSessionProgressArtAndSendsMediaKeys() {
        Bitmap art = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
        MediaController session = new MediaController(ctx, new MediaSession(ctx, "t").getSessionToken());
        // A duration of 180000 ms is 3:00; with the 45000 ms position set next, the seek bar is
        // expected at 45000 / 180000 = 25 percent, showing "00:45" and "03:00".
        shadowOf(session).setMetadata(new MediaMetadata.Builder().putLong(MediaMetadata.METADATA_KEY_DURATION, 180000)
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, art).build());
        shadowOf(session).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 45000, 1f).build());
        // The controller is registered with the session manager shadow so the display can find the
        // playing session's metadata and state.
        shadowOf((MediaSessionManager) display.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(session);
        shadowOf(audio).setIsMusicActive(true);

        noti.onNotificationPosted(sbn(PLAYER, note("Song").build()));
        // The music view is given 1100 ms, rather than the 10 ms used elsewhere, before its art,
        // progress and times are read.
        idle(1100);
        View music = display.musicExpandView;
        assertEquals(View.VISIBLE, display.musicPopupView.getVisibility());
        assertEquals(View.GONE, display.popupView.getVisibility());
        assertEquals("Song", text(display.musicPopupView, R.id.label));
        assertEquals("Song", text(music, R.id.label));
        // The 7-pixel width shows that the album art from the session metadata is the bitmap on
        // the expanded music view.
        assertEquals(7, ((BitmapDrawable) ((ImageView) music.findViewById(R.id.icon)).getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, display.musicPopupView.findViewById(R.id.appIcon).getVisibility());
        assertEquals(25, ((SeekBar) music.findViewById(R.id.recording_player_seek)).getProgress());
        assertEquals("00:45", text(music, R.id.recording_player_start));
        assertEquals("03:00", text(music, R.id.recording_player_end));

        display.musicPopupView.performLongClick();
        idle(500);
        assertEquals(View.VISIBLE, music.getVisibility());
        for (int id : new int[] {R.id.previous, R.id.play_pause, R.id.next}) {
            music.findViewById(id).performClick();
        }
        // Each button click is checked as a down event followed by an up event, so three clicks
        // give six events; i / 2 picks the button's code and i % 2 picks down or up, so i = 3
        // expects the pause code with an up action, since music is marked active.
        List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
        int[] codes = {KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT};
        assertEquals(6, keys.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(codes[i / 2], keys.get(i).getKeyCode());
            assertEquals(i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keys.get(i).getAction());
        }
    }

    @Test
    public void callShowsThePanelAndEndCallVibrates() {
        noti.onNotificationPosted(sbn(DIALER, note("Bob").setCategory(Notification.CATEGORY_CALL).build()));
        idle(10);
        assertEquals(View.VISIBLE, display.callPopupView.getVisibility());
        assertEquals(View.GONE, display.popupView.getVisibility());
        assertEquals(View.GONE, display.musicPopupView.getVisibility());
        assertEquals("Bob", text(display.callExpandView, R.id.label));
        display.callExpandView.findViewById(R.id.action_cancel).performClick();
        // Ending the call from the expanded call panel vibrates for 100 ms.
        assertEquals(100, shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void removalHidesAfterThreeSecondsButKeepsPlayingMusic() {
        // Music stays marked active through the removal of the chat note, which keeps the music
        // pill on screen.
        shadowOf(audio).setIsMusicActive(true);
        noti.onNotificationPosted(sbn(PLAYER, note("Song").build()));
        noti.onNotificationPosted(sbn(DIALER, note("Bob").setCategory(Notification.CATEGORY_CALL).build()));
        noti.onNotificationPosted(sbn(CHAT, note("Anna").build()));
        idle(10);
        // Only the chat note is removed; the call panel is expected to go too once the delay runs
        // out.
        noti.onNotificationRemoved(sbn(CHAT, note("Anna").build()));
        idle(2000);
        // After 2000 ms the static music package is still null, since no session controller is
        // registered in this test, and the pill and call panel are still shown.
        assertNull(HPDisplay.currentMusicPackage);
        assertEquals(View.VISIBLE, display.popupView.getVisibility());
        assertEquals(View.VISIBLE, display.callPopupView.getVisibility());
        // At 3000 ms in total the pill and the call panel are hidden, while the music pill stays
        // because audio is active.
        idle(1000);
        assertEquals(View.GONE, display.popupView.getVisibility());
        assertEquals(View.GONE, display.callPopupView.getVisibility());
        assertEquals(View.VISIBLE, display.musicPopupView.getVisibility());

        // Once music stops, removing the player's note hides the music pill after the same 3 s.
        shadowOf(audio).setIsMusicActive(false);
        noti.onNotificationRemoved(sbn(PLAYER, note("Song").build()));
        idle(3000);
        assertEquals(View.GONE, display.musicPopupView.getVisibility());
    }

    @Test
    public void deleteFromBarSendsTheDeleteIntentOnlyWhenOn() {
        Notification n = note("Anna").setDeleteIntent(broadcast("delete")).build();
        noti.onNotificationPosted(sbn(CHAT, n));
        idle(10);
        // With the setting off, which is the default, posting does not send the delete intent.
        assertNotEquals("delete", lastBroadcast());
        // This setting is stored in the preferences file named after the package, not in the
        // default preferences used for key_dynamic_island.
        ctx.getSharedPreferences(self, 0).edit().putBoolean("deletefrombar", true).commit();
        // Reposting the same notification with the setting on sends its delete intent, seen as the
        // "delete" broadcast.
        noti.onNotificationPosted(sbn(CHAT, n));
        idle(10);
        assertEquals("delete", lastBroadcast());
        // a notification without a delete intent still shows
        noti.onNotificationPosted(sbn(CHAT, note("Bob").build()));
        idle(10);
        assertEquals("Bob", text(display.popupView, R.id.label));
    }

    @Test
    public void chargingShowsLevelAndHides() {
        // The battery shadow reports a capacity of 80, which the charging view shows as "80%".
        shadowOf((BatteryManager) display.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        display.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(10);
        assertEquals(View.VISIBLE, display.chargingView.getVisibility());
        assertEquals("Charging", text(display.chargingView, R.id.label));
        assertEquals("80%", text(display.chargingView, R.id.description));
        // Disconnecting power hides the charging view again.
        display.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle(10);
        assertEquals(View.GONE, display.chargingView.getVisibility());
    }
}

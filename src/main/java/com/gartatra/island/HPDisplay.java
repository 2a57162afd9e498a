/*
 * Runs as an accessibility service that draws floating island overlays through the WindowManager:
 * a collapsed and an expanded view for each of ordinary notifications, music and calls, plus a
 * charging view. On connect it loads settings, adds each overlay hidden, builds the MediaPanel and
 * NotificationHandler helpers, and then registers a local receiver for the notification service's
 * broadcast. Each accepted broadcast is sorted into removal, music, current-music update, call or
 * ordinary notification. The chosen path fills the handler's MediaPanel and shows it, or queues
 * delayed hide tasks. The static layout params on MediaPanel are shared by all overlays, so y,
 * width and gravity are recomputed from settings before views are added and whenever a preference
 * changes.
 */
package com.gartatra.island;


import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.session.MediaSessionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gartatra.island.activity.SettingActivity;
import com.island.appnextg.R;

import island.overlay.DelayedHideTask;
import island.overlay.DelayedShowTask;
import island.overlay.MediaPanel;
import island.overlay.NotificationHandler;
import island.overlay.PopupClickListener;
import island.overlay.PopupController;
import island.overlay.PopupLongClickListener;

import util.DebugLog;

import java.util.ArrayList;

import app.ui.PrefsStore;

public class HPDisplay extends AccessibilityService implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Runs the delayed hide tasks; built with the no-argument constructor, it posts to the looper
     * of the thread that constructed the service.
     */
    public final Handler handler = new Handler();
    /**
     * Shared by every overlay method. removePopupViews and showChargingView set it to null after
     * removing views, and the show methods fetch it again. onSharedPreferenceChanged does nothing
     * while it is null.
     */
    public WindowManager windowManager;
    /**
     * Collapsed and expanded views for ordinary notifications; showPopupViews replaces them
     * together and removePopupViews removes them together.
     */
    public View popupView;
    public View popupExpandView;
    /**
     * Read by every layout step; it stays null until onServiceConnected, so the receiver and
     * onAccessibilityEvent check it before use.
     */
    public PrefsStore config;
    /**
     * Kept so that onDestroy can unregister the change listener from the same preferences instance
     * it was registered on.
     */
    public SharedPreferences preferences;
    /**
     * Music overlay pair; the shown code adds it once in onServiceConnected and afterwards only
     * lays it out again.
     */
    public View musicPopupView;
    public View musicExpandView;
    /**
     * Call overlay pair, handled the same way as the music pair: added once on connect and only
     * laid out again afterwards.
     */
    public View callPopupView;
    public View callExpandView;
    /**
     * Recreated by each showChargingView call, which first removes the previous instance.
     */
    public View chargingView;

    /**
     * Holds the MediaPanel that the receiver fills in; it is created in onServiceConnected just
     * before the receiver is registered.
     */
    public NotificationHandler notificationHandler = null;

    // Package and notification of the music player currently shown
    public static String currentMusicPackage = null;
    
    /**
     * Both static fields outlive a single service instance, so onDestroy and the removal path
     * reset them to null.
     */
    public static Notification currentMusicNotification = null;

    /**
     * Supplies the fallback icons: getStateIcon(0) when an app icon can't be loaded and getStateIcon(2) as
     * the badge. It stays null until onServiceConnected creates it.
     */
    public MediaPanel islandState = null;

    /**
     * Does nothing unless config exists, at least one app is selected and the island is enabled;
     * only then are the notification service's broadcasts turned into panel updates.
     */
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The equals check requires the exact action "from_notification_service" plus this
            // app's package name. Any other action, including the screen and phone actions in the
            // filter, passes through with no effect.
            if (intent != null && intent.getAction()
                    .matches("from_notification_service" + context.getPackageName())
                    && intent.getAction()
                    .equals("from_notification_service" + context.getPackageName())) {
                // All five values come from the sender's extras; missing booleans default to
                // false, so a broadcast carrying only a notification and package takes the music
                // or ordinary path.
                Notification notification = (Notification) intent.getParcelableExtra("notification");
                String packageName = intent.getStringExtra("package");
                boolean isMusicActive = intent.getBooleanExtra("isMusicActive", false);
                boolean isRemoved = intent.getBooleanExtra("isRemoved", false);
                boolean isFromCall = intent.getBooleanExtra("isFromCall", false);
                PrefsStore prefsStore = HPDisplay.this.config;
                if (prefsStore != null) {
                    prefsStore.getDownloadPackages();
                    if (HPDisplay.this.config.getDownloadPackages().size() > 0 && HPDisplay.this.config.isDynamicIslandEnabled()) {
                        // Removal path: hide tasks with arguments 3 and 2 are queued, one with 0
                        // is added only when music is not active, and scheduleHide adds one with
                        // 1, each after 3000 ms.
                        if (isRemoved) {
                            System.out.println("HPDisplay.onReceive Dana isRemoved " + isRemoved);
                            HPDisplay.this.handler.postDelayed(new DelayedHideTask(HPDisplay.this, 3), 3000);
                            HPDisplay.this.handler.postDelayed(new DelayedHideTask(HPDisplay.this, 2), 3000);
                            if (!isMusicActive) {
                                HPDisplay.this.handler.postDelayed(new DelayedHideTask(HPDisplay.this, 0), 3000);
                            }
                            HPDisplay.this.scheduleHide();
                            // Cleared right after queuing, so a new music notification that
                            // arrives within the 3000 ms can be recorded before the hide tasks
                            // run.
                            currentMusicPackage = null;
                            currentMusicNotification = null;
                        } else if (currentMusicPackage == null && currentMusicNotification == null && packageName.contains("music")
                                || packageName.contains("player")) {
                            // The package is recorded before the selected-apps check, so an
                            // unselected player still becomes the current music package even
                            // though nothing is shown.
                            currentMusicPackage = packageName;
                            currentMusicNotification = notification;
                            System.out.println("HPDisplay.onReceive Dana Music " + currentMusicPackage);
                            NotificationHandler notificationHandler = HPDisplay.this.notificationHandler;
                            Notification musicNotification = currentMusicNotification;
                            String musicPackage = currentMusicPackage;
                            ArrayList<String> selectedApps = HPDisplay.this.config.getDownloadPackages();
                            if (musicPackage != null) {
                                try {
                                    // Apps missing from the selected list return here without
                                    // touching the panel.
                                    if (!selectedApps.contains(musicPackage)) {
                                        return;
                                    }
                                    String title;
                                    // A missing title becomes an empty string, and so does a
                                    // failed read, so the panel never receives a null title.
                                    try {
                                        title = musicNotification.extras.getString("android.title");
                                        if (title == null) {
                                            title = "";
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        title = "";
                                    }
                                    // The text gets its default after the try block, so both a
                                    // missing extra and a failed read end up as an empty string.
                                    String text = null;
                                    try {
                                        text = musicNotification.extras.getString("android.text");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (text == null) {
                                        text = "";
                                    }
                                    // Fire the notification's delete intent, if it has one, when enabled
                                    if (notificationHandler.options.isDeleteFromBarEnabled() && musicNotification.deleteIntent != null) {
                                        try {
                                            // A cancelled PendingIntent is only printed, and
                                            // filling the panel continues.
                                            musicNotification.deleteIntent.send();
                                        } catch (PendingIntent.CanceledException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // When the package is not installed, islandState's icon 0 is
                                    // used instead. This relies on islandState existing, which
                                    // holds because onServiceConnected creates it before it
                                    // registers the receiver.
                                    Drawable appIcon;
                                    try {
                                        appIcon = notificationHandler.context.getPackageManager().getApplicationIcon(musicPackage);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        appIcon = ((HPDisplay) notificationHandler.context).islandState.getStateIcon(0);
                                    }
                                    // There is a single panel on the handler, so each branch
                                    // overwrites the same fields, and the broadcast that arrives
                                    // last decides what is shown.
                                    MediaPanel panel = notificationHandler.panel;
                                    panel.packageName = musicPackage;
                                    panel.title = title;
                                    panel.subtitle = "";
                                    panel.description = text;
                                    // The app icon serves as both the placeholder and the album
                                    // art on every path in this receiver.
                                    panel.placeholderIcon = appIcon;
                                    panel.albumArt = appIcon;
                                    panel.fallbackIcon = ((HPDisplay) notificationHandler.context).islandState.getStateIcon(2);
                                    panel.contentIntent = musicNotification.contentIntent;
                                    panel.actions = musicNotification.actions;
                                    Log.d("NotificationHandler", "Notification read " + isMusicActive);
                                    // Active music gets viewState 3, otherwise 1. Both values go
                                    // through showMediaControls.
                                    if (isMusicActive) {
                                        panel.viewState = 3;
                                    } else {
                                        panel.viewState = 1;
                                    }
                                    // Called directly, unlike the ordinary path, which posts a
                                    // DelayedShowTask.
                                    panel.showMediaControls();
                                    return;
                                } catch (NullPointerException e) {
                                    Log.d("HPDisplay",
                                            "Click!jbv..Test onAccessibilityEvent checking2222.."
                                            + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        } else if (packageName.equals(currentMusicPackage)) {
                            currentMusicPackage = null;
                            currentMusicNotification = null;
                        } else if (isFromCall) {
                            System.out.println("HPDisplay.onReceive Dana isFromCall " + isFromCall);
                            NotificationHandler notificationHandler = HPDisplay.this.notificationHandler;
                            try {
                                String title;
                                try {
                                    title = notification.extras.getString("android.title");
                                    if (title == null) {
                                        title = "";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    title = "";
                                }
                                String text = null;
                                try {
                                    text = notification.extras.getString("android.text");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (text == null) {
                                    text = "";
                                }
                                if (notificationHandler.options.isDeleteFromBarEnabled() && notification.deleteIntent != null) {
                                    try {
                                        notification.deleteIntent.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Drawable appIcon;
                                try {
                                    appIcon = notificationHandler.context.getPackageManager().getApplicationIcon(packageName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    appIcon = ((HPDisplay) notificationHandler.context).islandState.getStateIcon(0);
                                }
                                MediaPanel panel = notificationHandler.panel;
                                panel.packageName = packageName;
                                panel.title = title;
                                panel.subtitle = "";
                                panel.description = text;
                                panel.placeholderIcon = appIcon;
                                panel.albumArt = appIcon;
                                panel.fallbackIcon = ((HPDisplay) notificationHandler.context).islandState.getStateIcon(2);
                                panel.contentIntent = notification.contentIntent;
                                panel.actions = notification.actions;
                                Log.d("NotificationHandler", "Notification read " + isFromCall);
                                // isFromCall is true on this path, so viewState becomes 4 before
                                // showPanel.
                                if (isFromCall) {
                                    panel.viewState = 4;
                                } else {
                                    panel.viewState = 1;
                                }
                                // Shown at once rather than posted, with the call's own intent and
                                // actions.
                                panel.showPanel();
                                return;
                            } catch (NullPointerException e) {
                                Log.d("HPDisplay",
                                        "Click!jbv..Test onAccessibilityEvent checking2222.." + e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            // Ordinary path: the popup and charging overlays are rebuilt before
                            // the selected-apps check, so even a broadcast from an unselected app
                            // recreates them.
                            System.out.println("HPDisplay.onReceive Dana ");
                            HPDisplay.this.showPopupViews();
                            HPDisplay.this.showChargingView();
                            NotificationHandler notificationHandler = HPDisplay.this.notificationHandler;
                            ArrayList<String> selectedApps = HPDisplay.this.config.getDownloadPackages();
                            try {
                                if (!selectedApps.contains(packageName)) {
                                    return;
                                }
                                String title;
                                try {
                                    title = notification.extras.getString("android.title");
                                    if (title == null) {
                                        title = "";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    title = "";
                                }
                                String text = null;
                                try {
                                    text = notification.extras.getString("android.text");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (text == null) {
                                    text = "";
                                }
                                if (notificationHandler.options.isDeleteFromBarEnabled() && notification.deleteIntent != null) {
                                    try {
                                        notification.deleteIntent.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Drawable appIcon;
                                try {
                                    appIcon = notificationHandler.context.getPackageManager().getApplicationIcon(packageName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    appIcon = ((HPDisplay) notificationHandler.context).islandState.getStateIcon(0);
                                }
                                MediaPanel panel = notificationHandler.panel;
                                panel.packageName = packageName;
                                panel.title = title;
                                panel.subtitle = "";
                                panel.description = text;
                                panel.placeholderIcon = appIcon;
                                panel.albumArt = appIcon;
                                panel.fallbackIcon = ((HPDisplay) notificationHandler.context).islandState.getStateIcon(2);
                                panel.contentIntent = notification.contentIntent;
                                panel.actions = notification.actions;
                                // This path always uses viewState 2, unlike the 1, 3 and 4 chosen
                                // on the music and call paths.
                                panel.viewState = 2;
                                // Posted to the main looper with zero delay, so the show runs
                                // after the current message finishes instead of inline.
                                new Handler(Looper.getMainLooper()).postDelayed(new DelayedShowTask(notificationHandler), 0L);
                                Log.d("NotificationHandler", "Notification read");
                                return;
                            } catch (NullPointerException e) {
                                Log.d("HPDisplay",
                                        "Click!jbv..Test onAccessibilityEvent checking2222.." + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Replaces the charging overlay. The old view is removed only if both it and the window
     * manager exist; then a fresh popup_charging view is inflated, sized from settings, added with
     * the shared collapsed params and hidden. Errors in either phase are only printed.
     */
    public final void showChargingView() {
        try {
            WindowManager windowManager = this.windowManager;
            if (windowManager != null) {
                View view = this.chargingView;
                if (view != null) {
                    windowManager.removeView(view);
                    // Clearing the field makes the next phase fetch the window manager again; if
                    // removeView throws, the field keeps its old value.
                    this.windowManager = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.windowManager = (WindowManager) getSystemService("window");
            this.chargingView = LayoutInflater.from(this).inflate(R.layout.popup_charging, null);
            // Offsets from settings are in scaled pixels: a y position of 20 with scaledDensity
            // 2.5 gives 50 pixels, and the int cast drops any fraction.
            MediaPanel.collapsedParams.y = (int) (this.config.getYPosition() * getResources().getDisplayMetrics().scaledDensity);
            MediaPanel.expandedParams.y = (int) (this.config.getYPosition() * getResources().getDisplayMetrics().scaledDensity);
            int widthMode = SettingActivity.widthMode;
            // The collapsed width is always 180 scaled pixels, for example 450 at scaledDensity
            // 2.5; the expanded width is left unchanged.
            MediaPanel.collapsedParams.width = (int) (180 * getResources().getDisplayMetrics().scaledDensity);
            ((RelativeLayout) this.chargingView.findViewById(R.id.rl)).setMinimumHeight((int) (this.config.getYHeight() * getResources().getDisplayMetrics().scaledDensity));
            // Camera positions 1, 2 and 3 each set one gravity on both param sets; any other value
            // keeps the gravity left by an earlier call.
            int cameraPosition = this.config.getCameraPosition();
            if (cameraPosition != 1) {
                if (cameraPosition == 2) {
                    MediaPanel.collapsedParams.gravity = 49;
                    MediaPanel.expandedParams.gravity = 49;
                } else if (cameraPosition == 3) {
                    MediaPanel.collapsedParams.gravity = 8388661;
                    MediaPanel.expandedParams.gravity = 8388661;
                }
            } else {
                MediaPanel.collapsedParams.gravity = 8388659;
                MediaPanel.expandedParams.gravity = 8388659;
            }
            // Added first and then hidden, so the view stays attached to the window manager with
            // GONE visibility.
            this.windowManager.addView(this.chargingView, MediaPanel.collapsedParams);
            this.chargingView.setVisibility(View.GONE);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Rebuilds the ordinary notification pair on every call. It removes the previous pair first so
     * repeated broadcasts replace the windows rather than adding more. It then wires click and
     * long-click listeners to a new PopupController that holds both views.
     */
    public final void showPopupViews() {
        try {
            // removePopupViews may set windowManager to null, which is why it is fetched again
            // right after.
            removePopupViews();
            this.windowManager = (WindowManager) getSystemService("window");
            LayoutInflater inflater = LayoutInflater.from(this);
            this.popupView = inflater.inflate(R.layout.popup, null);
            this.popupExpandView = inflater.inflate(R.layout.popup_expand, null);
            MediaPanel.collapsedParams.y = (int) (this.config.getYPosition() * getResources().getDisplayMetrics().scaledDensity);
            MediaPanel.expandedParams.y = (int) (this.config.getYPosition() * getResources().getDisplayMetrics().scaledDensity);
            int widthMode = SettingActivity.widthMode;
            MediaPanel.collapsedParams.width = (int) (180 * getResources().getDisplayMetrics().scaledDensity);
            ((RelativeLayout) this.popupView.findViewById(R.id.rl)).setMinimumHeight((int) (this.config.getYHeight() * getResources().getDisplayMetrics().scaledDensity));
            int cameraPosition = this.config.getCameraPosition();
            if (cameraPosition != 1) {
                if (cameraPosition == 2) {
                    MediaPanel.collapsedParams.gravity = 49;
                    MediaPanel.expandedParams.gravity = 49;
                } else if (cameraPosition == 3) {
                    MediaPanel.collapsedParams.gravity = 8388661;
                    MediaPanel.expandedParams.gravity = 8388661;
                }
            } else {
                MediaPanel.collapsedParams.gravity = 8388659;
                MediaPanel.expandedParams.gravity = 8388659;
            }
            // The collapsed view uses collapsedParams and the expanded view uses expandedParams,
            // both just updated with y and gravity.
            this.windowManager.addView(this.popupView, MediaPanel.collapsedParams);
            this.windowManager.addView(this.popupExpandView, MediaPanel.expandedParams);
            this.popupExpandView.setVisibility(View.GONE);
            this.popupView.setVisibility(View.GONE);
            // A new controller is made on each rebuild. The click listeners pass 0 for the
            // collapsed view and 1 for the expanded view, and only the collapsed view takes long
            // clicks.
            PopupController popupController = new PopupController(this, this.popupView, this.popupExpandView);
            this.popupView.setOnClickListener(new PopupClickListener(popupController, 0));
            this.popupView.setOnLongClickListener(new PopupLongClickListener(popupController));
            this.popupExpandView.setOnClickListener(new PopupClickListener(popupController, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the ordinary pair only when the window manager and both views are set; it then
     * clears windowManager but leaves the view fields pointing at the removed views.
     */
    public final void removePopupViews() {
        try {
            WindowManager windowManager = this.windowManager;
            if (windowManager != null && this.popupView != null && this.popupExpandView != null) {
                windowManager.removeView(this.popupView);
                this.windowManager.removeView(this.popupExpandView);
                this.windowManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // Events are only logged, and only while config exists and the island is enabled; the
        // message holds the event type followed by a fixed 64.
        PrefsStore prefsStore = this.config;
        if (prefsStore != null && prefsStore.isDynamicIslandEnabled()) {
            String packageName = (String) accessibilityEvent.getPackageName();
            StringBuilder message = new StringBuilder("Test onAccessibilityEvent checking..");
            message.append(accessibilityEvent.getEventType());
            message.append("   ");
            message.append(64);
            message.append("  ");
            DebugLog.logMessage(message, packageName, "HPDisplay");
        }
    }

    @Override
    public final void onInterrupt() {
    }

    @Override
    public final void onDestroy() {
        BroadcastReceiver broadcastReceiver = this.notificationReceiver;
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        currentMusicNotification = null;
        currentMusicPackage = null;
        // preferences and notificationHandler are assigned only in onServiceConnected, so this
        // teardown expects the service to have connected first.
        this.preferences.unregisterOnSharedPreferenceChangeListener(this);
        NotificationHandler notificationHandler = this.notificationHandler;
        notificationHandler.context.unregisterReceiver(notificationHandler.receiver);
        removePopupViews();
        super.onDestroy();
    }

    @Override
    public final void onServiceConnected() {

        this.config = new PrefsStore(this);
        // packageName + "_preferences" in private mode is the file that PreferenceManager's
        // default preferences use, so settings written there reach onSharedPreferenceChanged.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        this.preferences = sharedPreferences;
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // The ordinary and charging overlays are built through their own methods; the music and
        // call pairs below repeat the same layout steps inline.
        showPopupViews();
        showChargingView();

        try {
            this.windowManager = (WindowManager) getSystemService("window");
            LayoutInflater inflater = LayoutInflater.from(this);
            this.musicPopupView = inflater.inflate(R.layout.popup, null);
            this.musicExpandView = inflater.inflate(R.layout.popup_expand_music, null);
            MediaPanel.collapsedParams.y = (int) (this.config.getYPosition() * getResources().getDisplayMetrics().scaledDensity);
            MediaPanel.expandedParams.y = (int) (this.config.getYPosition() * getResources().getDisplayMetrics().scaledDensity);
            int widthMode = SettingActivity.widthMode;
            MediaPanel.collapsedParams.width = (int) (180 * getResources().getDisplayMetrics().scaledDensity);
            ((RelativeLayout) this.musicPopupView.findViewById(R.id.rl)).setMinimumHeight((int) (this.config.getYHeight() * getResources().getDisplayMetrics().scaledDensity));
            int cameraPosition = this.config.getCameraPosition();
            if (cameraPosition != 1) {
                if (cameraPosition == 2) {
                    MediaPanel.collapsedParams.gravity = 49;
                    MediaPanel.expandedParams.gravity = 49;
                } else if (cameraPosition == 3) {
                    MediaPanel.collapsedParams.gravity = 8388661;
                    MediaPanel.expandedParams.gravity = 8388661;
                }
            } else {
                MediaPanel.collapsedParams.gravity = 8388659;
                MediaPanel.expandedParams.gravity = 8388659;
            }
            // The music pair shares the same static params as every other overlay and, like them,
            // is added and then hidden.
            this.windowManager.addView(this.musicPopupView, MediaPanel.collapsedParams);
            this.windowManager.addView(this.musicExpandView, MediaPanel.expandedParams);
            this.musicExpandView.setVisibility(View.GONE);
            this.musicPopupView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.windowManager = (WindowManager) getSystemService("window");
            LayoutInflater inflater = LayoutInflater.from(this);
            this.callPopupView = inflater.inflate(R.layout.popup, null);
            this.callExpandView = inflater.inflate(R.layout.popup_call, null);
            MediaPanel.collapsedParams.y = (int) (this.config.getYPosition() * getResources().getDisplayMetrics().scaledDensity);
            MediaPanel.expandedParams.y = (int) (this.config.getYPosition() * getResources().getDisplayMetrics().scaledDensity);
            int widthMode = SettingActivity.widthMode;
            MediaPanel.collapsedParams.width = (int) (180 * getResources().getDisplayMetrics().scaledDensity);
            ((RelativeLayout) this.callPopupView.findViewById(R.id.rl)).setMinimumHeight((int) (this.config.getYHeight() * getResources().getDisplayMetrics().scaledDensity));
            int cameraPosition = this.config.getCameraPosition();
            if (cameraPosition != 1) {
                if (cameraPosition == 2) {
                    MediaPanel.collapsedParams.gravity = 49;
                    MediaPanel.expandedParams.gravity = 49;
                } else if (cameraPosition == 3) {
                    MediaPanel.collapsedParams.gravity = 8388661;
                    MediaPanel.expandedParams.gravity = 8388661;
                }
            } else {
                MediaPanel.collapsedParams.gravity = 8388659;
                MediaPanel.expandedParams.gravity = 8388659;
            }
            this.windowManager.addView(this.callPopupView, MediaPanel.collapsedParams);
            this.windowManager.addView(this.callExpandView, MediaPanel.expandedParams);
            this.callExpandView.setVisibility(View.GONE);
            this.callPopupView.setVisibility(View.GONE);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.islandState = new MediaPanel(this);
        this.notificationHandler = new NotificationHandler(this);
        // The screen and phone actions are listed too, but LocalBroadcastManager only delivers
        // intents sent through it inside this app, and onReceive ignores every action but the
        // notification one.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("from_notification_service" + getPackageName());
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        // A failed registration is only printed, which leaves the service running without
        // notification updates.
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(this.notificationReceiver, intentFilter);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d("HPDisplay", "onSharedPreferenceChanged: ");
        if (this.windowManager != null) {
            MediaPanel.collapsedParams.y = (int) (this.config.getYPosition() * getResources().getDisplayMetrics().scaledDensity);
            MediaPanel.expandedParams.y = (int) (this.config.getYPosition() * getResources().getDisplayMetrics().scaledDensity);
            int widthMode = SettingActivity.widthMode;
            MediaPanel.collapsedParams.width = (int) (180 * getResources().getDisplayMetrics().scaledDensity);
            int cameraPosition = this.config.getCameraPosition();
            if (cameraPosition != 1) {
                if (cameraPosition == 2) {
                    MediaPanel.collapsedParams.gravity = 49;
                    MediaPanel.expandedParams.gravity = 49;
                } else if (cameraPosition == 3) {
                    MediaPanel.collapsedParams.gravity = 8388661;
                    MediaPanel.expandedParams.gravity = 8388661;
                }
            } else {
                MediaPanel.collapsedParams.gravity = 8388659;
                MediaPanel.expandedParams.gravity = 8388659;
            }
            // Each present view gets its new min height from getYHeight, and then its window is
            // updated with the matching param set: collapsedParams for collapsed views and
            // expandedParams for expanded ones.
            if (this.chargingView != null) {
                ((RelativeLayout) this.chargingView.findViewById(R.id.rl)).setMinimumHeight((int) (this.config.getYHeight() * getResources().getDisplayMetrics().scaledDensity));
                this.windowManager.updateViewLayout(this.chargingView, MediaPanel.collapsedParams);
            }
            if (this.popupView != null && this.popupExpandView != null) {
                ((RelativeLayout) this.popupView.findViewById(R.id.rl)).setMinimumHeight((int) (this.config.getYHeight() * getResources().getDisplayMetrics().scaledDensity));
                this.windowManager.updateViewLayout(this.popupView, MediaPanel.collapsedParams);
                this.windowManager.updateViewLayout(this.popupExpandView, MediaPanel.expandedParams);
            }
            if (this.musicPopupView != null && this.musicExpandView != null) {
                ((RelativeLayout) this.musicPopupView.findViewById(R.id.rl)).setMinimumHeight((int) (this.config.getYHeight() * getResources().getDisplayMetrics().scaledDensity));
                this.windowManager.updateViewLayout(this.musicPopupView, MediaPanel.collapsedParams);
                this.windowManager.updateViewLayout(this.musicExpandView, MediaPanel.expandedParams);
            }
            if (this.callPopupView != null && this.callExpandView != null) {
                ((RelativeLayout) this.callPopupView.findViewById(R.id.rl)).setMinimumHeight((int) (this.config.getYHeight() * getResources().getDisplayMetrics().scaledDensity));
                this.windowManager.updateViewLayout(this.callPopupView, MediaPanel.collapsedParams);
                this.windowManager.updateViewLayout(this.callExpandView, MediaPanel.expandedParams);
            }
        }
    }

    /**
     * Returns the album-art bitmap of the first active media session visible to the NotiService
     * listener component. Any exception, such as no active sessions, null metadata or a denied
     * permission, gives null instead.
     */
    public final Bitmap getAlbumArt() {
        try {
            return ((MediaSessionManager) getSystemService("media_session"))
                    .getActiveSessions(new ComponentName(getApplicationContext(), NotiService.class)).get(0)
                    .getMetadata().getBitmap("android.media.metadata.ALBUM_ART");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Queues one hide task with argument 1 after 3000 ms on the service handler; repeated calls
     * queue more tasks rather than restarting the delay.
     */
    public final void scheduleHide() {
         handler.postDelayed(new DelayedHideTask(this, 1), 3000);
    }
}

/*
 * Turns both listener callbacks into one local broadcast built by forward; the two differ only in
 * the isRemoved flag.
 */
package com.gartatra.island;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


/**
 * The app's notification listener. Every posted or removed notification is handed to HPDisplay
 * through a local broadcast carrying the extras its receiver reads.
 */
public class NotiService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        forward(sbn, false);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        forward(sbn, true);
    }

    public final void forward(StatusBarNotification sbn, boolean isRemoved) {
        Notification notification = sbn.getNotification();
        // The action ends with this app's package name, so only receivers registered for that
        // exact string get the intent, and LocalBroadcastManager keeps it within this process.
        Intent intent = new Intent("from_notification_service" + getPackageName());
        intent.putExtra("notification", notification);
        intent.putExtra("package", sbn.getPackageName());
        // Music playback is sampled at the moment of each notification.
        intent.putExtra("isMusicActive", ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMusicActive());
        intent.putExtra("isRemoved", isRemoved);
        // Calling equals on the constant makes a null category give false.
        intent.putExtra("isFromCall", Notification.CATEGORY_CALL.equals(notification.category));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}

/*
 * Talks to the engine at start-up and afterwards. start applies the ads config already held, then
 * sends the version check, whose answer goes to VersionResponseListener. If the referrer flag is
 * not set, start also connects to the install-referrer service through MasterResponseListener.
 * finishReferrer, subscribeTopics and showOnboardNotification are separate entry points that share
 * prefs and context. The private flags make topic subscription and registration run at most once
 * per instance.
 */
package app.engine;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.island.appnextg.R;

import java.util.ArrayList;
import java.util.List;

import ads.inhouse.AppUtils;
import app.ads.network.AdListener;
import app.ads.network.AdRequestManager;
import app.ui.RemoteConfigHolder;
import config.AdConfig;
import config.InhouseRequest;
import data.PreferenceStore;
import request.AdRequestParams;
import util.DebugLog;

/** The engine client: version check, master config, install referrer, registration and topics. */
public final class EngineHandler {
    public final Context context;
    /**
     * Shared with the listeners; VersionTopicListener writes through prefs.editor.
     */
    public final PreferenceStore prefs;
    public final InhouseRequest inhouseRequest = new InhouseRequest();
    /**
     * Inner, non-static classes, so they read this instance's prefs and context.
     */
    public final AppInfo appInfo = new AppInfo();
    public final DeviceSource deviceSource = new DeviceSource();
    public InstallReferrerClient installReferrer;
    public ArrayList<String> topics = new ArrayList<>();
    public ArrayList<String> subscribedTopics = new ArrayList<>();
    public String versionTopic;
    /**
     * Private and only ever set to true in this class, so each step runs at most once per
     * EngineHandler.
     */
    private boolean subscribing, registering;

    public EngineHandler(Context context) {
        this.context = context;
        prefs = new PreferenceStore(context);
    }

    /** The cached ads response, "NA" when there is none. */
    public final class AppInfo {
        public String getSource() {
            // The key concatenates the int, giving "_ads_response_3".
            return prefs.sharedPreferences.getString("_ads_response_" + 3, "NA");
        }
    }

    /** The ads response built into the app. */
    public final class DeviceSource {
        public String getFallback() {
            // Builds a new AdConfig on each call.
            return new AdConfig(context).getDefaultResponse();
        }
    }

    /** Answer to the topic registration: hands it to the onboarding parser. */
    public static final class ConfigCallback implements AdListener {
        public final EngineHandler owner;

        public ConfigCallback(EngineHandler owner) {
            this.owner = owner;
        }

        @Override
        public void onAdLoaded(Object response, int adType) {
            // The response is converted with toString before parsing, whatever its type.
            new OnboardingResponseListener(this).onResponse(response.toString());
        }

        @Override
        public void onAdError(String errorMsg, int adType) {
            DebugLog.log("response topics Failed " + errorMsg);
        }
    }

    public void start() {
        new RemoteConfigHolder();
        // the ads config held already (cached answer, else the built-in one) serves until the engine answers
        inhouseRequest.handleAdsResponse(context, appInfo.getSource().equalsIgnoreCase("NA")
                ? deviceSource.getFallback() : appInfo.getSource(), null);
        // The last argument tags the answer's format: 0 here, 3 for the referrer and 5 for topic
        // registration.
        AdRequestManager manager = new AdRequestManager(context, new VersionResponseListener(this), 0);
        if (manager.hasNetworkConnection()) {
            manager.requester.requestAd(manager.appStatusUrl, new AdRequestParams(), manager.adFormat);
        } else {
            // Without a network, the failure goes through the manager's own onAdError with the
            // same tag instead of a request.
            manager.onAdError("No network connection", manager.adFormat);
        }
        // Skips the referrer connection once "_referal_register_3" is true in prefs.
        if (!prefs.sharedPreferences.getBoolean("_referal_register_" + 3, false)) {
            installReferrer = InstallReferrerClient.newBuilder(context).build();
            // The client is kept in a public field, reachable from the listener through this
            // engine.
            installReferrer.startConnection(new MasterResponseListener(this));
        }
    }

    /** Sends the stored install referrer to the engine. */
    public static void finishReferrer(EngineHandler engine) {
        AdRequestParams params = new AdRequestParams();
        // Sends "NA" when no referrer is stored.
        params.referrer = engine.prefs.sharedPreferences.getString("key_referrerId_" + 3, "NA");
        AdRequestManager manager = new AdRequestManager(engine.context, new ReferralResponseListener(engine), 3);
        // Unlike start, there is no error path here: without a network the referrer is simply not
        // sent.
        if (manager.hasNetworkConnection()) {
            manager.requester.requestAd(manager.reffUrl, params, manager.adFormat);
        }
    }

    /**
     * Subscribes the topics not yet subscribed (each answer goes to TopicSubscribeResultListener);
     * once all are subscribed, registers them with the engine.
     */
    public void subscribeTopics(List<String> list) {
        // With subscribedTopics [a] and list [a, b], b is missing, so both a and b are subscribed
        // again; the loop iterates over a copy of list.
        if (!subscribedTopics.containsAll(list)) {
            // Only the first call that finds a missing topic subscribes; later calls do nothing
            // while subscribing stays true.
            if (!subscribing) {
                subscribing = true;
                for (String topic : new ArrayList<>(list)) {
                    FirebaseMessaging.getInstance().subscribeToTopic(topic)
                            .addOnCompleteListener(new TopicSubscribeResultListener(this, topic));
                }
            }
        } else if (!registering) {
            registering = true;
            AdRequestParams params = new AdRequestParams();
            params.topics = new ArrayList<>(list);
            AdRequestManager manager = new AdRequestManager(context, new ConfigCallback(this), 5);
            if (manager.hasNetworkConnection()) {
                manager.requester.requestAd(manager.gcmV4Url, params, manager.adFormat);
            }
        }
    }

    /** Shows the onboarding notification delaySeconds from now. */
    public void showOnboardNotification(Context context, int delaySeconds) {
        Context app = context.getApplicationContext();
        // The id is read when the method is called, not when the notification posts. It serves as
        // both the notification id and the PendingIntent request code, so a new notification with
        // the same id replaces the shown one.
        int id = AppUtils.toInt(prefs.sharedPreferences.getString("key_onboard_noti_id", "0"));
        // Posted on the main looper, so any thread may call this. The long multiply avoids int
        // overflow: 5 becomes 5000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist from API 26; creating the same channel id again does not add a
                // second channel.
                manager.createNotificationChannel(new NotificationChannel("engine", "Updates", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // Restricting the launcher intent to this package opens this app's launcher activity.
            Intent open = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            manager.notify(id, new NotificationCompat.Builder(app, "engine")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(app.getApplicationInfo().loadLabel(app.getPackageManager()))
                    .setContentText(app.getString(R.string.onboard_notification_text))
                    .setContentIntent(PendingIntent.getActivity(app, id, open, PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .build());
        }, delaySeconds * 1000L);
    }
}

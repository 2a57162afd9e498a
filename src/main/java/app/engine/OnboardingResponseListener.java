/*
 * Handles the onboarding response in EngineHandler's config flow. A JSON status of "0" marks all
 * topics registered and stores the current version topic. After that, an onboard value of the form
 * id#flag#delay with flag "yes" saves the notification id and schedules the onboard notification
 * through EngineHandler.showOnboardNotification.
 */
package app.engine;

import com.google.gson.Gson;

import config.InhouseRequest;
import data.OnboardData;
import data.PreferenceStore;
import data.ServerResponse;

public final class OnboardingResponseListener implements InhouseRequest.OnboardingCallback {
    public final EngineHandler.ConfigCallback callback;

    public OnboardingResponseListener(EngineHandler.ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String response) {
        EngineHandler engine = callback.owner;
        ServerResponse serverResponse = new Gson().fromJson(response, ServerResponse.class);
        // Any other status leaves the preferences untouched.
        if (serverResponse.status.equalsIgnoreCase("0")) {
            PreferenceStore topicPrefs = engine.prefs;
            topicPrefs.editor.putBoolean("_register_all_topics", true);
            topicPrefs.editor.commit();
            PreferenceStore versionPrefs = engine.prefs;
            versionPrefs.editor.putString("key_topic_app_ver", engine.versionTopic);
            versionPrefs.editor.commit();
            OnboardData onboard = serverResponse.onboard;
            if (onboard != null) {
                try {
                    String value = onboard.value;
                    // value format: notificationId#enabled#delay
                    if (value != null && value.contains("#")) {
                        String[] args = serverResponse.onboard.value.split("#");
                        String notiId = args[0];
                        String enabled = args[1];
                        String delaySeconds = args[2];
                        if (enabled != null && enabled.equalsIgnoreCase("yes")) {
                            PreferenceStore onboardPrefs = engine.prefs;
                            onboardPrefs.editor.putString("key_onboard_noti_id", notiId);
                            onboardPrefs.editor.commit();
                            // A non-numeric delay throws NumberFormatException here, after the id
                            // has already been committed.
                            engine.showOnboardNotification(engine.context, Integer.parseInt(delaySeconds));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

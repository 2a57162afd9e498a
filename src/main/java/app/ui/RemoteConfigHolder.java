/*
 * Each construction fills defaults for the proceed text and its color, replaces the static
 * remoteConfig with the Firebase singleton, sets a 60-second minimum fetch interval and registers
 * the defaults. Both settings are applied asynchronously, so they may not yet be in effect when
 * the constructor returns.
 */
package app.ui;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;

public final class RemoteConfigHolder {
    public static FirebaseRemoteConfig remoteConfig = null;
    public HashMap<String, Object> DEFAULT_VALUES = new HashMap<>();
    public RemoteConfigHolder () {
        DEFAULT_VALUES.put("proceed_submit_text","Proceed");
        DEFAULT_VALUES.put("proceed_submit_text_color","#929292");

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(DEFAULT_VALUES);
    }
}

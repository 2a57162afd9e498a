package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase Remote Config: keeps the settings and defaults handed to it; nothing is fetched. */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, Object> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    /** With nothing fetched, a key's value is its default ("" when it has none). */
    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : value.toString();
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return () -> settings;
    }
}

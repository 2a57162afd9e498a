package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config's info: the settings in force. */
public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}

/*
 * Wraps the app's default SharedPreferences. It writes the two registration-failure flags through
 * one shared editor, and reads the saved topic version and the package and device strings.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/** The engine's view of the default preferences, with one shared editor. */
public final class PreferenceStore {
    public final Context context;
    public final SharedPreferences sharedPreferences;
    public final SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is reused by both mark methods, and each of them commits at once, so the two
        // flags are written independently.
        editor = sharedPreferences.edit();
    }

    public void markGcmFailed() {
        editor.putBoolean("_gcm_registration_3", false);
        editor.commit();
    }

    public void markReferrerFailed() {
        editor.putBoolean("_referal_register_3", false);
        editor.commit();
    }

    /** The version topic the topics were last registered with. */
    public String getSavedVersion() {
        // Falls back to "NA" when nothing has been stored under this key.
        return sharedPreferences.getString("key_topic_app_ver", "NA");
    }

    public String getAppInfo() {
        return context.getPackageName();
    }

    public String getDeviceInfo() {
        // Manufacturer and model joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}

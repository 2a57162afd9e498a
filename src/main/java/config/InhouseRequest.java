/*
 * Turns the engine's JSON answers into app state with one shared Gson. handleVersion compares the
 * served version with the cached response's and either asks for a fresh master request or
 * re-applies the cache through handleAdsResponse. handleAdsResponse fills AppConfig and
 * BillingCatalog, then caches the raw response under the key handleVersion reads. handleGcm and
 * handleReferral store registration outcomes, and all preference keys carry the suffix 3.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import ads.inhouse.AppUtils;
import api.InhouseAd;
import device.DeviceInfo;
import util.DebugLog;

/** Reads the engine's answers into AppConfig, BillingCatalog, the default preferences and in-house ads. */
public final class InhouseRequest {
    public final Gson gson = new Gson();
    public final Decryptor decryptor = new Decryptor();

    public interface DomainCallback {
        void startMasterRequest();
    }

    public interface OnboardingCallback {
        void onResponse(String response);
    }

    public interface InhouseCallback {
        void onInhouseResponse(InhouseAd ad);
    }

    /** Parses the in-house answer into an InhouseAd; an unreadable answer is an empty campaign. */
    public void request(String json, InhouseCallback callback) {
        InhouseAd ad = null;
        try {
            // Gson returns null for an empty string, so both that and unreadable JSON produce a
            // default InhouseAd.
            ad = gson.fromJson(json, InhouseAd.class);
        } catch (JsonParseException e) {
            DebugLog.log("inhouse response not readable " + e.getMessage());
        }
        callback.onInhouseResponse(ad != null ? ad : new InhouseAd());
    }

    /** The protocol's wire encoding: Base64 of the UTF-8 JSON. */
    public static final class Decryptor {
        public byte[] decrypt(String data) {
            // Bad Base64 input makes decode throw IllegalArgumentException.
            return Base64.decode(data, Base64.DEFAULT);
        }
    }

    /** A new config is due when the served version differs from the cached response's version; no version throws. */
    public void handleVersion(Context context, String response, DomainCallback callback) {
        // Versions compare as strings: cached 5 and served 6 start the master request, and so
        // would 6 against 6.0.
        String served = gson.fromJson(response, JsonObject.class).get("version").getAsString();
        String cached = prefs(context).getString("_ads_response_" + 3, null);
        if (cached == null || !served.equals(text(gson.fromJson(cached, JsonObject.class), "version"))) {
            callback.startMasterRequest();
        } else {
            // The third argument is ignored, and re-applying also rewrites the same cached string.
            handleAdsResponse(context, cached, null);
        }
    }

    public void handleAdsResponse(Context context, String response, Object unused) {
        try {
            // A failure midway leaves the fields set so far with new values and the rest with old
            // ones, and the response is not cached.
            JsonObject json = gson.fromJson(response, JsonObject.class);
            AppConfig.rateAppUrl = text(json, "rateAppUrl");
            AppConfig.moreAppsUrl = text(json, "moreAppsUrl");
            AppConfig.exitType = text(json, "exitType");
            AppConfig.updateType = text(json, "updateType");
            AppConfig.updateMessage = text(json, "updateMessage");
            AppConfig.latestVersion = text(json, "latestVersion");
            // text gives an empty string for an absent key, so a response without billingHidden
            // replaces its default 0 with an empty string.
            AppConfig.billingHidden = text(json, "billingHidden");
            AppConfig.rateRepeatCount = text(json, "rateRepeatCount");
            AppConfig.cpStartRepeatCount = text(json, "cpStartRepeatCount");
            AppConfig.cpExitRepeatCount = text(json, "cpExitRepeatCount");
            AppConfig.removeAdsRepeatCount = text(json, "removeAdsRepeatCount");
            AppConfig.launchRepeatInterval = text(json, "launchRepeatInterval");
            AppConfig.fullAdInterval = text(json, "fullAdInterval");
            // An absent or null list replaces the previous one with an empty list.
            AppConfig.launchPrompts = list(json.get("launchPrompts"), new TypeToken<ArrayList<AppConfig.LaunchPrompt>>() {});
            AppConfig.launchNonRepeatAds = list(json.get("launchNonRepeatAds"), new TypeToken<ArrayList<AdItem>>() {});
            AppConfig.launchAdRules = list(json.get("launchAdRules"), new TypeToken<ArrayList<LaunchAdRule>>() {});
            AppConfig.bannerAdList = list(json.get("bannerAdList"), new TypeToken<ArrayList<String>>() {});
            AppConfig.fullAdList = list(json.get("fullAdList"), new TypeToken<ArrayList<String>>() {});
            BillingCatalog.INSTANCE.items.clear();
            // The catalog is cleared first, so a billing list that fails to parse leaves it empty.
            BillingCatalog.INSTANCE.items.addAll(list(json.get("billing"), new TypeToken<ArrayList<BillingItem>>() {}));
            // The response is cached only after every field has parsed; appName is stored as empty
            // when missing.
            prefs(context).edit().putString("_ads_response_" + 3, response)
                    .putString("_appName_" + 3, text(json, "appName")).commit();
        } catch (RuntimeException e) {
            DebugLog.log("handleAdsResponse unreadable " + e);
        }
    }

    /** Registration accepted: keeps the details NewMainActivity compares before registering again. */
    public void handleGcm(Context context, String response) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Status is compared as a string; anything but 0, including a missing status, counts as
        // failure.
        if (text(gson.fromJson(response, JsonObject.class), "status").equals("0")) {
            editor.putInt("key_app_version_" + 3, AppUtils.toInt(DeviceInfo.getAppVersion(context)))
                    .putString("key_android_version_" + 3, DeviceInfo.getOsVersion())
                    .putString("key_device_name_" + 3, DeviceInfo.getDeviceName())
                    .putString("key_country_" + 3, DeviceInfo.getCountryCode(context))
                    .putString("key_reg_app_" + 3, "v5appnextgisland")
                    .putString("_real_gcm_id_" + 3, "NA")
                    .putBoolean("_gcm_registration_" + 3, true);
        } else {
            // On failure only the flag changes, and details stored by an earlier success remain.
            editor.putBoolean("_gcm_registration_" + 3, false);
        }
        editor.commit();
    }

    public void handleReferral(Context context, String response) {
        boolean ok = text(gson.fromJson(response, JsonObject.class), "status").equals("0");
        // Each call overwrites the flag, so a later failed answer turns true back to false.
        prefs(context).edit().putBoolean("_referal_register_" + 3, ok).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String text(JsonObject json, String key) {
        // A null object, a missing key or a JSON null all give an empty string.
        return json != null && json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private <T> ArrayList<T> list(JsonElement element, TypeToken<ArrayList<T>> type) {
        // A present element of the wrong shape makes Gson throw, which handleAdsResponse catches.
        return element == null || element.isJsonNull() ? new ArrayList<>() : gson.fromJson(element, type.getType());
    }
}

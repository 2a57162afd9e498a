/*
 * Handles the version check response in EngineHandler's startup flow. An error falls back to the
 * app info source, or to the device source fallback when that source is "NA", as the ads response.
 * A response is parsed as an encrypted payload, decrypted and given to
 * InhouseRequest.handleVersion together with a DomainRequestCallback, through which the master
 * request can start next.
 */
package app.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import util.DebugLog;
import config.AdConfig;
import config.InhouseRequest;
import model.EncryptedPayload;
import app.ads.network.AdListener;

public final class VersionResponseListener implements AdListener {
    public final EngineHandler owner;

    public VersionResponseListener(EngineHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdError(String errorMsg, int respCode) {
        DebugLog.log("response version ERROR " + errorMsg);
        System.out.println("EngineHandler.initServices ....33333.." + errorMsg);
        if (!owner.appInfo.getSource().equalsIgnoreCase("NA")) {
            EngineHandler engine = owner;
            engine.inhouseRequest.handleAdsResponse(engine.context, engine.appInfo.getSource(), null);
        } else {
            EngineHandler engine = owner;
            engine.inhouseRequest.handleAdsResponse(engine.context, engine.deviceSource.getFallback(), null);
        }
    }

    @Override
    public final void onAdLoaded(Object responseObtained, int respCode) {
        DebugLog.log("response version OK " + responseObtained);
        System.out.println("EngineHandler.initServices ....222.." + responseObtained.toString());
        Log.d("hello test override", "Hello onResponseObtained override 001");
        InhouseRequest request = owner.inhouseRequest;
        Context context = owner.context;
        String response = responseObtained.toString();
        // The callback is created before parsing so that handleVersion receives it, and it keeps
        // this listener to reach the same EngineHandler.
        DomainRequestCallback domainCallback = new DomainRequestCallback(this, responseObtained);
        // With no response text, the ads response cached under _ads_response_3 in the default
        // shared preferences is used, or AdConfig's default response when nothing is cached.
        if (response == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit();
            new AdConfig(context);
            // Java evaluates the default argument before getString is called, so
            // getDefaultResponse runs even when a cached value exists.
            request.handleAdsResponse(context, prefs.getString("_ads_response_" + 3, (new AdConfig(context)).getDefaultResponse()), null);
        } else {
            try {
                EncryptedPayload ads = request.gson.fromJson(response, EncryptedPayload.class);
                DebugLog.log("parsing Version data encrypt " + ads.data);
                // new String decodes the decrypted bytes with the platform default charset.
                String src = new String(request.decryptor.decrypt(ads.data));
                DebugLog.log("parsing Version data decrypt value " + src);
                request.handleVersion(context, src, domainCallback);
            } catch (Exception e) {
                DebugLog.log("exception version response " + e);
                // A parse, decryption or version-handling failure takes the same cached-response
                // fallback as above.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit();
                new AdConfig(context);
                request.handleAdsResponse(context, prefs.getString("_ads_response_" + 3, (new AdConfig(context)).getDefaultResponse()), null);
            }
        }
    }
}

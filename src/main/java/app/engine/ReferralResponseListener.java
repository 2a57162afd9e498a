/*
 * Handles the referral request for an EngineHandler. An error marks the referrer failed in its
 * PreferenceStore. A response is read as an encrypted payload, decrypted and handed to
 * InhouseRequest.handleReferral.
 */
package app.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import util.DebugLog;
import config.InhouseRequest;
import model.EncryptedPayload;
import app.ads.network.AdListener;

public final class ReferralResponseListener implements AdListener {
    public final EngineHandler owner;

    public ReferralResponseListener(EngineHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdError(String errorMsg, int respCode) {
        DebugLog.log("response referal Failed app launch 1 " + errorMsg);
        owner.prefs.markReferrerFailed();
    }

    @Override
    public final void onAdLoaded(Object responseObtained, int respCode) {
        DebugLog.log("response referal success ");
        InhouseRequest request = owner.inhouseRequest;
        Context context = owner.context;
        String response = responseObtained.toString();
        if (response != null) {
            // Parsing happens before the try, so only decryption and handleReferral failures reach
            // the catch below.
            EncryptedPayload ads = request.gson.fromJson(response, EncryptedPayload.class);
            DebugLog.log("parsing FCM data encrypt " + ads.data);

            try {
                // new String(byte[]) decodes the decrypted bytes with the platform default
                // charset.
                String src = new String(request.decryptor.decrypt(ads.data));
                DebugLog.log("parsing FCM data decrypt value " + src);
                request.handleReferral(context, src);
            } catch (Exception e) {
                // A failure writes false for _referal_register_3 in the app's default shared
                // preferences, committed synchronously.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("_referal_register_" + 3, false);
                editor.commit();
            }
        }
    }
}

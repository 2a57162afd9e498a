/*
 * Receives the master ad-config response and the install-referrer connection result for an
 * EngineHandler. A master error falls back to the app info source, or to the device source
 * fallback when that source is "NA"; either way InhouseRequest.handleAdsResponse receives a
 * response string. A successful referrer lookup saves the referrer string in the engine
 * preferences, calls EngineHandler.finishReferrer and closes the referrer connection.
 */
package app.engine;

import android.os.Bundle;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import util.DebugLog;
import ads.inhouse.AppUtils;
import data.PreferenceStore;
import app.ads.network.AdListener;

public final class MasterResponseListener implements AdListener, InstallReferrerStateListener {
    public final EngineHandler owner;

    public MasterResponseListener(EngineHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onAdError(String errorMsg, int respCode) {
        DebugLog.log("response master Failed " + errorMsg + " :type " + respCode);
        System.out.println("EngineHandler.initServices ....5555.. " + errorMsg + " :type " + respCode);
        // The comparison ignores case, so "na" also selects the device fallback.
        if (!owner.appInfo.getSource().equalsIgnoreCase("NA")) {
            EngineHandler engine = owner;
            engine.inhouseRequest.handleAdsResponse(engine.context, engine.appInfo.getSource(), null);
        } else {
            EngineHandler engine = owner;
            engine.inhouseRequest.handleAdsResponse(engine.context, engine.deviceSource.getFallback(), null);
        }
    }

    @Override
    public void onAdLoaded(Object responseObtained, int respCode) {
        DebugLog.log("response master OK " + responseObtained.toString() + " :" + respCode);
        StringBuilder sb = (new StringBuilder()).append("response master OK long ");
        int maxLogSize = 1000;
        String str = responseObtained.toString();
        int i = 0;
        String resultToAppend = null;
        // log the response in chunks of maxLogSize characters
        for (int end = str.length() / maxLogSize; i <= end; ++i) {
            int start = i * maxLogSize;
            int nextIndex = i + 1;
            int chunkEnd = nextIndex * maxLogSize;
            if (chunkEnd > str.length() - 1) {
                chunkEnd = str.length();
            }
            resultToAppend = str.substring(start, chunkEnd);
            Log.d("EngineConstant", "Hello getLongPrint engine data " + str.substring(start, chunkEnd));
        }
        // resultToAppend holds only the final chunk, so this line logs the prefix plus the last
        // piece, which is empty when the length is a multiple of 1000.
        DebugLog.log(sb.append(resultToAppend).toString());
        Log.d("hello test override", "Hello onResponseObtained override 003");
        System.out.println("EngineHandler.initServices ....44444.." + responseObtained.toString());
        EngineHandler engine = owner;
        // The whole response text, not the chunks, is passed on.
        engine.inhouseRequest.handleAdsResponse(engine.context, responseObtained.toString(), null);
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // A disconnect only logs; nothing here reconnects.
        System.out.println("EngineHandler.onInstallReferrerServiceDisconnected ");
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Every code but OK only logs, so nothing is stored.
        if (responseCode != InstallReferrerResponse.SERVICE_DISCONNECTED) {
            // Only the OK branch, whether it succeeds or fails, calls endConnection.
            if (responseCode != InstallReferrerResponse.OK) {
                if (responseCode != InstallReferrerResponse.SERVICE_UNAVAILABLE) {
                    if (responseCode != InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
                        if (responseCode == InstallReferrerResponse.DEVELOPER_ERROR) {
                            DebugLog.log("EngineHandler New InstallReferrer Response.DEVELOPER_ERROR");
                        }
                    } else {
                        DebugLog.log("EngineHandler New InstallReferrer Response.FEATURE_NOT_SUPPORTED");
                    }
                } else {
                    DebugLog.log("EngineHandler New InstallReferrer Response.SERVICE_UNAVAILABLE");
                }
            } else {
                try {
                    // getInstallReferrer can throw RemoteException when the service link is gone,
                    // and the catch below then records "NA" instead.
                    ReferrerDetails response = owner.installReferrer.getInstallReferrer();
                    String referrerUrl = response.getInstallReferrer();
                    DebugLog.log("EngineHandler New InstallReferrer response ok.. " + referrerUrl + "  "
                            + response.getReferrerClickTimestampSeconds() + "  "
                            + response.getInstallBeginTimestampSeconds() + "  "
                            + response.getGooglePlayInstantParam() + "  "
                            + owner.prefs.getAppInfo() + "  " + owner.prefs.getDeviceInfo());

                    PreferenceStore referrerPrefs = owner.prefs;
                    // commit() writes synchronously, so the referrer under key_referrerId_3 is
                    // saved before EngineHandler.finishReferrer runs.
                    referrerPrefs.editor.putString("key_referrerId_" + 3, referrerUrl);
                    referrerPrefs.editor.commit();
                    EngineHandler.finishReferrer(owner);
                    // close the referrer connection
                    InstallReferrerClient referrerClient = owner.installReferrer;
                    referrerClient.endConnection();
                } catch (Exception e) {
                    // On any failure the key holds "NA", the referrer is marked failed and the
                    // connection is still ended.
                    PreferenceStore failedPrefs = owner.prefs;
                    failedPrefs.editor.putString("key_referrerId_" + 3, "NA");
                    failedPrefs.editor.commit();
                    owner.prefs.markReferrerFailed();
                    owner.installReferrer.endConnection();
                }
            }
        } else {
            DebugLog.log("EngineHandler New InstallReferrer Response.SERVICE_DISCONNECTED");
        }
    }
}

/*
 * Handles the GCM request result: an error marks GCM as failed in the engine's PreferenceStore,
 * and a response is passed as text to InhouseRequest.handleGcm with the engine context.
 */
package app.engine;

import app.ads.network.AdListener;

public final class GcmResponseListener implements AdListener {
    public final EngineHandler owner;

    public GcmResponseListener(EngineHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdError(String errorMsg, int respCode) {
        System.out.println("response GCM Failed receiver " + errorMsg);
        owner.prefs.markGcmFailed();
    }

    @Override
    public final void onAdLoaded(Object responseObtained, int respCode) {
        EngineHandler engine = owner;
        engine.inhouseRequest.handleGcm(engine.context, responseObtained.toString());
    }
}

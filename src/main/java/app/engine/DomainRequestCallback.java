/*
 * Starts the master config request when InhouseRequest invokes it after the version step, sending
 * the result to a MasterResponseListener for the same EngineHandler. The version response it holds
 * is used only in a log line.
 */
package app.engine;

import android.util.Log;

import util.DebugLog;
import config.InhouseRequest;
import app.ads.network.AdRequestManager;
import request.AdRequestParams;

public final class DomainRequestCallback implements InhouseRequest.DomainCallback {
    public final VersionResponseListener parent;
    public final Object version;

    public DomainRequestCallback(VersionResponseListener parent, Object version) {
        this.parent = parent;
        this.version = version;
    }

    @Override
    public final void startMasterRequest() {
        Log.d("hello test override", "Hello onResponseObtained override 002");
        System.out.println("EngineHandler.initServices ....22233.." + version.toString());
        DebugLog.log("checking version flow domasterRequest");
        EngineHandler engine = parent.owner;
        AdRequestParams params = new AdRequestParams();
        AdRequestManager manager = new AdRequestManager(engine.context, new MasterResponseListener(engine), 1);
        // Without a network connection no request is sent and no listener is called.
        if (manager.hasNetworkConnection()) {
            manager.requester.requestAd(manager.responseUrl, params, manager.adFormat);
        }
    }
}

package ads.inhouse;

import api.InhouseAd;
import config.InhouseRequest;

/** Builds the in-house ad of a prompt (cross-promotion, exit) into the handler's container. */
public final class NativeAdCallback implements InhouseRequest.InhouseCallback {

    public final InhouseNativeAdHandler handler;

    public NativeAdCallback(InhouseNativeAdHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onInhouseResponse(InhouseAd response) {
        InhouseAdCallback.build(response, handler.adData, handler.context, handler.layoutParams,
                handler.container, handler.listener);
    }
}

package api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import util.DebugLog;

/** Parses the engine's in-house answer into an InhouseAd; an unreadable answer is an empty campaign. */
public final class InhouseRequest {

    public interface InhouseCallback {
        void onInhouseResponse(InhouseAd ad);
    }

    public void request(String json, InhouseCallback callback) {
        InhouseAd ad = null;
        try {
            ad = new Gson().fromJson(json, InhouseAd.class);
        } catch (JsonParseException e) {
            DebugLog.log("inhouse response not readable " + e.getMessage());
        }
        callback.onInhouseResponse(ad != null ? ad : new InhouseAd());
    }
}

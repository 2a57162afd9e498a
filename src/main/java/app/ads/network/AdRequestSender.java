/*
 * Sends an engine request and routes the answer. requestAd turns the body into a Gson tree, adds
 * the app fields and any set optional fields, and posts it through one static Volley queue.
 * placement, productId and gcmId must be set before requestAd to be sent. adFormat is stored on
 * the instance, which both response listeners receive.
 */
package app.ads.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import device.DeviceInfo;
import util.DebugLog;

/**
 * Posts an engine request: the body as JSON (Gson) plus app_id, app_version, country, and placement,
 * product_id and gcm_id when set;
 * the answer goes to listener through AdResponseListener / AdErrorListener with adFormat.
 */
public final class AdRequestSender {
    /**
     * Static, so every sender shares one queue; all access goes through the synchronized queue().
     */
    private static RequestQueue queue;
    private static Context queueContext;

    public final Context context;
    public final AdListener listener;
    public int adFormat;
    public String placement, productId, gcmId;

    public AdRequestSender(Context context, AdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void requestAd(String url, Object body, int adFormat) {
        this.adFormat = adFormat;
        // The body must serialize to a JSON object; a String or number body makes getAsJsonObject
        // throw.
        JsonObject json = body == null ? new JsonObject() : new Gson().toJsonTree(body).getAsJsonObject();
        json.addProperty("app_id", context.getPackageName());
        json.addProperty("app_version", DeviceInfo.getAppVersion(context));
        json.addProperty("country", DeviceInfo.getCountryCode(context));
        // Null optional fields are left out of the JSON instead of being sent as null.
        if (placement != null) json.addProperty("placement", placement);
        if (productId != null) json.addProperty("product_id", productId);
        if (gcmId != null) json.addProperty("gcm_id", gcmId);
        DebugLog.log("engine request " + url + " " + json);
        try {
            // JsonObjectRequest takes an org.json JSONObject, so the Gson tree is re-parsed from
            // its text; a parse failure is reported with the same adFormat.
            queue(context).add(new JsonObjectRequest(Request.Method.POST, url, new JSONObject(json.toString()),
                    new AdResponseListener(this), new AdErrorListener(this)));
        } catch (JSONException e) {
            listener.onAdError(e.toString(), adFormat);
        }
    }

    /** One queue per application; answers are never cached. */
    private static synchronized RequestQueue queue(Context context) {
        // Compared by application context, so all activities of one app share a queue; a different
        // application context stops the old queue and starts a new one. NoCache sends every
        // request to the network.
        Context app = context.getApplicationContext();
        if (queue == null || queueContext != app) {
            if (queue != null) queue.stop();
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
            queueContext = app;
        }
        return queue;
    }
}

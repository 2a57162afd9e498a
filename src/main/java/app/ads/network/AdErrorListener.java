/*
 * Volley error callback that turns a failed request's error into its string form and reports it,
 * with the sender's ad format, to the sender's listener.
 */
package app.ads.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import util.DebugLog;

public final class AdErrorListener implements Response.ErrorListener {
    public final AdRequestSender requester;
    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        String errorMsg = volleyError.toString();
        DebugLog.log("response is here " + volleyError);
        requester.listener.onAdError(errorMsg, requester.adFormat);
    }

    public AdErrorListener(AdRequestSender requester){
        this.requester = requester;
    }
}

/*
 * Volley success callback that casts each response to a JSONObject, logs it, and hands it with the
 * sender's ad format to the sender's listener.
 */
package app.ads.network;

import com.android.volley.Response;

import util.DebugLog;

import org.json.JSONObject;

// Passes a successful server response on to the listener
    public final class AdResponseListener implements Response.Listener{
        public final AdRequestSender requester;
        @Override
        public final void onResponse(Object response) {
            // Throws ClassCastException if the request yields anything other than a JSONObject.
            JSONObject j = (JSONObject) response;
            DebugLog.log("7869 response obtained id " + j);
            requester.listener.onAdLoaded(j, requester.adFormat);
        }

        public AdResponseListener(AdRequestSender requester){
            this.requester = requester;
        }

    }

/*
 * Builds the ad and push endpoint URLs, checks for a usable network, and sends ad requests through
 * an AdRequestSender that it creates with itself as listener. Its onAdLoaded and onAdError pass
 * results unchanged to the caller's listener. The constructor must run before any request, because
 * it sets the URLs and the sender. A placement set through setPlacement is stored on the sender
 * and used by later requests.
 */
package app.ads.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;

import config.AdConfig;

public final class AdRequestManager implements AdListener
{

    public AdRequestSender requester;
    /**
     * Held weakly so the manager does not keep the context alive, and read back through get() each
     * time it is needed.
     */
    public WeakReference<Context> contextRef;
    public AdListener listener;
    /**
     * Sent with every request and returned with every callback, so the caller can tell the results
     * apart.
     */
    public int adFormat;
    public String reffUrl;
    public String responseUrl;
    public String appStatusUrl;
    public String gcmUrl, notificationUrl, inappReportUrl, gcmV4Url;
    public String inhouseUrl;

    // Constructor
    public AdRequestManager(Context context, AdListener listener, int adFormat)
    {
        contextRef = new WeakReference<Context>(context);
        this.listener = listener;
        this.adFormat = adFormat;
        // The sender gets this manager as its listener, so results come back through onAdLoaded
        // and onAdError below.
        requester = new AdRequestSender(contextRef.get(), this);
        int engineVersion = AdConfig.engineVersion;
        reffUrl = "https://ads-engine.example/engine/gcm/requestreff?engv=6";
        responseUrl = "https://ads-engine.example/engine/adservicevfour/adsresponse?engv=6";
        appStatusUrl = "https://ads-engine.example/engine/adservicevfour/checkappstatus?engv=6";
        inhouseUrl = "https://ads-engine.example/engine/adservicevfour/inhousbanner?engv=6";
        inappReportUrl = "https://ads-engine.example/engine/inappreporting/successInapp?engv=6";
        gcmUrl = "https://push-services.example/engine/gcm/requestgcm?engv=6";
        notificationUrl = "https://push-services.example/engine/gcm/requestnotification?engv=6";
        gcmV4Url = "https://push-services.example/engine/gcm/requestgcmv4?engv=6";
        // -Dengine.baseUrl=http://127.0.0.1:PORT points every engine request at that server
        String baseUrl = System.getProperty("engine.baseUrl");
        if (baseUrl != null) {
            reffUrl = baseUrl + reffUrl.substring(reffUrl.indexOf("/engine/"));
            responseUrl = baseUrl + responseUrl.substring(responseUrl.indexOf("/engine/"));
            appStatusUrl = baseUrl + appStatusUrl.substring(appStatusUrl.indexOf("/engine/"));
            inhouseUrl = baseUrl + inhouseUrl.substring(inhouseUrl.indexOf("/engine/"));
            inappReportUrl = baseUrl + inappReportUrl.substring(inappReportUrl.indexOf("/engine/"));
            gcmUrl = baseUrl + gcmUrl.substring(gcmUrl.indexOf("/engine/"));
            notificationUrl = baseUrl + notificationUrl.substring(notificationUrl.indexOf("/engine/"));
            gcmV4Url = baseUrl + gcmV4Url.substring(gcmV4Url.indexOf("/engine/"));
        }
    }
    /************************************ Requesting Ads ************************************************/

    // Request the in-house banner
    public final void requestInhouseAd(Object requestInfo)
    {
        System.out.println("here is the INHOUSE_URL " + inhouseUrl);
        // With no Wi-Fi or mobile network, no request is sent and no callback fires.
        if(hasNetworkConnection())
            requester.requestAd(inhouseUrl, requestInfo, adFormat);
    }

    // Request a notification
    public final void requestNotificationAd(Object requestInfo)
    {
        // As for in-house ads, nothing is sent and no callback fires while offline.
        if(hasNetworkConnection())
            requester.requestAd(notificationUrl, requestInfo, adFormat);
    }

    /**
     * Checking network connection (Mobile or Wi-Fi)
     */

    public final boolean hasNetworkConnection() {
        // Returns true only when the active network is Wi-Fi or mobile. Any other network type, or
        // no active network, gives false.
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no connection.
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    isConnected = true;
                } else {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        isConnected = true;
                    }
                }
            }
        }
        return isConnected;
    }


    /******************************** Callbacks ********************************/

    // Only known placements are stored; any other value leaves the current one unchanged
    public final void setPlacement(String placement){
        // A switch on a String throws NullPointerException for a null placement.
        switch (placement) {
            case "bottom_banner":
            case "native_large":
            case "top_banner":
            case "native_medium":
            case "exit_full_ads":
            case "launch_full_ads":
            case "cp_start":
            case "banner_rectangle":
            case "cp_exit":
            case "banner_large":
            case "full_ads":
                // Stored on the sender, so it applies to the requests sent after this call.
                requester.placement = placement;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAdLoaded(Object value, int adType) {
        listener.onAdLoaded(value, adType);
    }

    @Override
    public final void onAdError(String errorMsg, int adType) {
        listener.onAdError(errorMsg, adType);
    }
}

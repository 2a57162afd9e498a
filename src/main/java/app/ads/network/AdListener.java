/*
 * Reports a loaded ad object or an error, with ad type.
 */
package app.ads.network;

public interface AdListener{

    void onAdLoaded(Object adContainer, int adType);

    void onAdError(String erroMsg, int adType);
}

/*
 * Turns an engine campaign into a view inside the handler's container. build branches on campType:
 * a null or empty campType reports an error, "image" in any case becomes an ImageView loaded by
 * Picasso with the campaign link saved as redirectUrl, and any other type becomes an inflated web
 * layout filled by AdData.setupWebAd. NativeAdCallback calls the same static build with its own
 * handler's fields.
 */
package ads.inhouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import api.InhouseAd;
import config.InhouseRequest;
import callback.AdLoadListener;
import model.AdType;

import com.island.appnextg.R;
import com.squareup.picasso.Picasso;

/**
 * Builds the full-screen in-house ad into the handler's container: the image campaign as an
 * ImageView, any other type as a web ad.
 */
public final class InhouseAdCallback implements InhouseRequest.InhouseCallback {

    public final InhouseAdHandler handler;

    public InhouseAdCallback(InhouseAdHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onInhouseResponse(InhouseAd response) {
        build(response, handler.adData, handler.context, handler.layoutParams, handler.container, handler.listener);
    }

    /**
     * Static so both callback types share it; every argument comes from the owning handler's
     * fields.
     */
    static void build(InhouseAd response, AdData adData, Context context, ViewGroup.LayoutParams layoutParams,
                      LinearLayout container, AdLoadListener listener) {
        if (response.campType == null || response.campType.isEmpty()) {
            listener.onAdError(AdType.ADS_INHOUSE, " Inhouse campType null or not valid ");
        } else if (response.campType.equalsIgnoreCase("image")) {
            if (response.imageSrc == null || response.imageSrc.isEmpty()) {
                listener.onAdError(AdType.ADS_INHOUSE, " Inhouse src null ");
                // Without this return, an image ad with no source would be added to the container
                // and reported as loaded.
                return;
            }
            ImageView view = new ImageView(context);
            view.setLayoutParams(layoutParams);
            view.setAdjustViewBounds(true);
            // onAdLoaded below runs before the download finishes; the blank placeholder fills the
            // view until then.
            Picasso.get().load(response.imageSrc).placeholder(R.drawable.blank).into(view);
            container.addView(view);
            adData.redirectUrl = response.link;
            listener.onAdLoaded(container);
        } else {
            LinearLayout webLayout = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.ad_inhouse_web, container, false);
            AdData.setupWebAd(adData, response.campType, webLayout, response.content, listener);
            container.addView(webLayout);
            // The web ad is reported loaded at once; a main-frame load error from setupWebAd can
            // still reach onAdError afterwards, so the listener may get both calls.
            listener.onAdLoaded(container);
        }
    }
}

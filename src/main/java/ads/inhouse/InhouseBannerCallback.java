/*
 * Turns an in-house ad response into banner content inside the handler's container and reports the
 * outcome to the handler's listener. An image campaign adds an ImageView loaded through Picasso;
 * any other non-empty campaign type inflates a web layout filled by AdData.setupWebAd. For image
 * ads the response link becomes the AdData redirect URL that LinkClickListener opens.
 */
package ads.inhouse;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import api.InhouseAd;
import config.InhouseRequest;
import model.AdType;

import com.island.appnextg.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class InhouseBannerCallback implements InhouseRequest.InhouseCallback {

    public final InhouseBannerHandler handler;

    public InhouseBannerCallback(InhouseBannerHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onInhouseResponse(InhouseAd response) {
        AdType type = AdType.ADS_INHOUSE;
        // A null or empty campaign type ends in an error and adds nothing to the container.
        if (response.campType != null && !response.campType.equals("")) {
            if (response.campType.equalsIgnoreCase("image")) {
                ImageView view = new ImageView(handler.context);
                view.setLayoutParams(handler.layoutParams);
                // The view is added before the source is checked, so it stays in the container
                // even when the error branch runs.
                handler.container.addView(view);
                String imgSrc = response.imageSrc;
                if (imgSrc != null && !imgSrc.isEmpty()) {
                    RequestCreator loadedImg = Picasso.get().load(response.imageSrc);
                    // Skips both reading and writing Picasso's memory cache, so each load goes
                    // past it.
                    loadedImg.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                    loadedImg.resize(handler.adData.anchorView.getWidth(), view.getHeight());
                    loadedImg.placeholder(R.drawable.blank);
                    loadedImg.into(view);
                    Drawable drawable = view.getDrawable();
                    handler.container.setOrientation(LinearLayout.HORIZONTAL);
                    handler.container.setBackground(drawable);
                    handler.listener.onAdLoaded(handler.container);
                } else {
                    handler.listener.onAdError(type, " Inhouse src null ");
                }
                // Stored whether or not the image loaded, and left unchanged when the response has
                // no link.
                String secondaryUrl = response.link;
                if (secondaryUrl != null && !secondaryUrl.isEmpty()) {
                    handler.adData.redirectUrl = response.link;
                }
            } else {
                LinearLayout webLayout = (LinearLayout) LayoutInflater.from(handler.context)
                        .inflate(R.layout.ad_inhouse_web, handler.container, false);
                AdData.setupWebAd(handler.adData,
                        response.campType,
                        webLayout,
                        response.content,
                        handler.listener);
                handler.container.addView(webLayout);
                handler.listener.onAdLoaded(handler.container);
            }
        } else {
            handler.listener.onAdError(type, " Inhouse campType null or not valid ");
        }
    }
}

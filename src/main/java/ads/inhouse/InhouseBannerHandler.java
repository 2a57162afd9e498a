/*
 * Banner counterpart of the in-house flow: a successful network load sends the placement text to
 * InhouseRequest with an InhouseBannerCallback, which builds the banner from this handler's public
 * fields and reports to its listener. Errors are forwarded to the listener as ADS_INHOUSE.
 */
package ads.inhouse;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import config.InhouseRequest;
import callback.AdLoadListener;
import model.AdType;
import app.ads.network.AdListener;

public final class InhouseBannerHandler implements AdListener {

    public final AdData adData;
    public final Context context;
    public final ViewGroup.LayoutParams layoutParams;
    public final LinearLayout container;
    public final AdLoadListener listener;

    public InhouseBannerHandler(AdData adData,
                                Context context,
                                ViewGroup.LayoutParams layoutParams,
                                LinearLayout container,
                                AdLoadListener listener) {
        this.adData = adData;
        this.context = context;
        this.layoutParams = layoutParams;
        this.container = container;
        this.listener = listener;
    }

    @Override
    public void onAdError(String placement, int errorCode) {
        // The error text is passed as the placement argument; the error code is dropped.
        listener.onAdError(AdType.ADS_INHOUSE, placement);
    }

    @Override
    public void onAdLoaded(Object placement, int data) {
        System.out.println("here is the response of INHOUSE banner header " + placement);
        // A fresh request per load; placement must be non-null because toString is called on it.
        InhouseRequest inhouse = new InhouseRequest();
        inhouse.request(placement.toString(), new InhouseBannerCallback(this));
    }
}

package provider;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ads.inhouse.AdData;
import ads.inhouse.InhouseAdHandler;
import ads.inhouse.InhouseBannerHandler;
import ads.inhouse.InhouseNativeAdHandler;
import ads.inhouse.LinkClickListener;
import app.ads.network.AdListener;
import app.ads.network.AdRequestManager;
import callback.AdLoadListener;
import config.AppConfig;
import listener.FullAdListener;
import model.AdType;
import request.AdRequestParams;

import com.island.appnextg.R;

/**
 * An instance is a waterfall cursor (index into the provider list); getInstance() is the loader that
 * serves one provider. Only the in-house provider has an implementation in this build: any other
 * provider name is reported not filled at once, so the waterfall moves on.
 */
public final class AdSlot {
    public static final String INHOUSE = "inhouse";
    public static final int INHOUSE_FORMAT = 4;
    private static AdSlot instance;

    public int index;

    public static AdSlot getInstance() {
        if (instance == null) instance = new AdSlot();
        return instance;
    }

    /** Loads banner provider number index; past the last provider nothing is loaded. */
    public void loadBannerRectangle(Activity activity, int index, AdLoadListener listener) {
        if (index >= AppConfig.bannerAdList.size()) return;
        String provider = AppConfig.bannerAdList.get(index);
        if (!INHOUSE.equalsIgnoreCase(provider)) {
            listener.onAdError(AdType.ADS_OTHER, provider + " not filled");
            return;
        }
        // the banner spans the screen width, known before the activity's first layout
        View anchor = new View(activity);
        anchor.layout(0, 0, activity.getResources().getDisplayMetrics().widthPixels, 0);
        AdData adData = new AdData(anchor);
        requestInhouse(activity, "banner_rectangle", new InhouseBannerHandler(adData, activity,
                params(ViewGroup.LayoutParams.WRAP_CONTENT), adBox(activity, adData), listener), listener);
    }

    /** Loads full-ad provider number index; the in-house ad shows in a full-screen dialog. */
    public void loadFullAd(Activity activity, int index, FullAdListener listener) {
        String provider = AppConfig.fullAdList.get(index);
        if (!INHOUSE.equalsIgnoreCase(provider)) {
            listener.onLoadFailed(AdType.ADS_OTHER, provider + " not filled");
            return;
        }
        AdData adData = new AdData(activity.getWindow().getDecorView());
        AdLoadListener dialog = new FullAdDialog(activity, listener);
        requestInhouse(activity, "full_ads", new InhouseAdHandler(adData, activity,
                params(ViewGroup.LayoutParams.MATCH_PARENT), adBox(activity, adData), dialog), dialog);
    }

    /** Loads the in-house ad of a prompt placement (cp_start, cp_exit), its images sized to anchor. */
    public void loadPromptAd(Activity activity, String placement, View anchor, AdLoadListener listener) {
        AdData adData = new AdData(anchor);
        requestInhouse(activity, placement, new InhouseNativeAdHandler(adData, activity,
                params(ViewGroup.LayoutParams.WRAP_CONTENT), adBox(activity, adData), listener), listener);
    }

    private static LinearLayout adBox(Activity activity, AdData adData) {
        LinearLayout box = new LinearLayout(activity);
        box.setOnClickListener(new LinkClickListener(adData, activity));
        return box;
    }

    private static ViewGroup.LayoutParams params(int height) {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    private static void requestInhouse(Activity activity, String placement, AdListener handler,
                                       AdLoadListener listener) {
        AdRequestManager manager = new AdRequestManager(activity, handler, INHOUSE_FORMAT);
        manager.setPlacement(placement);
        if (manager.hasNetworkConnection()) {
            manager.requestInhouseAd(new AdRequestParams());
        } else {
            listener.onAdError(AdType.ADS_INHOUSE, " no network ");
        }
    }

    /** Shows a loaded in-house full ad until closed; only the first load result counts. */
    static final class FullAdDialog implements AdLoadListener {
        final Activity activity;
        final FullAdListener listener;
        boolean answered;

        FullAdDialog(Activity activity, FullAdListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onAdLoaded(View view) {
            if (answered || activity.isFinishing()) return;
            answered = true;
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.ads_full_dialog);
            ((ViewGroup) dialog.findViewById(R.id.ads_full_container)).addView(view);
            dialog.findViewById(R.id.ads_full_close).setOnClickListener(v -> dialog.dismiss());
            dialog.setOnDismissListener(d -> listener.onClosed());
            dialog.show();
            listener.onLoaded();
        }

        @Override
        public void onAdError(AdType adType, String msg) {
            if (answered) return;
            answered = true;
            listener.onLoadFailed(adType, msg);
        }
    }
}

package callback;

import android.view.View;

import model.AdType;

/** Result of one ad provider's load: the ad view, or why it was not filled. */
public interface AdLoadListener {
    void onAdLoaded(View view);

    void onAdError(AdType adType, String msg);
}

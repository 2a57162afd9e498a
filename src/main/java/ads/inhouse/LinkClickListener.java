/*
 * Opens the ad's redirect URL with an ACTION_VIEW intent when the bound view is tapped;
 * InhouseBannerCallback fills that URL from the response link.
 */
package ads.inhouse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class LinkClickListener implements View.OnClickListener {
    public final AdData adData;
    public final Context context;

    public LinkClickListener(AdData adData, Context context) {
        this.adData = adData;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Read at click time, so a link stored after the listener was attached is still used; null
        // or empty does nothing.
        String redirectUrl = this.adData.redirectUrl;
        if (redirectUrl != null && !redirectUrl.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.redirectUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

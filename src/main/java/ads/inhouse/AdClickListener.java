/*
 * Opens the ad's click URL with an ACTION_VIEW intent when the bound view is tapped.
 */
package ads.inhouse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class AdClickListener implements View.OnClickListener {
    public final AdData adData;
    public final Context context;

    public AdClickListener(AdData adData, Context context) {
        this.adData = adData;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // The URL is read at click time, not at construction, so later edits to the shared AdData
        // apply; a null or empty URL leaves the tap without effect.
        String clickUrl = this.adData.clickUrl;
        if (clickUrl != null && !clickUrl.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.clickUrl));
            // NEW_TASK lets a non-Activity context start the viewer.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

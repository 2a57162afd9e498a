/*
 * LinearLayout container that BannerAdListener fills with a loaded banner view before placing it
 * on screen.
 */
package app.engine;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public final class AdBannerLayout extends LinearLayout {
    public AdBannerLayout(Context context) {
        super(context);
        LayoutInflater.from(context);
    }
}

/*
 * Holds the views of the More screen, supplied already resolved; the root is returned as the
 * fragment's view.
 */
package databinding;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Views of fragment_more: the back icon and the five rows.
 */
public final class FragmentMoreBinding {
    public final RelativeLayout root;
    public final ImageView icBack;
    public final RelativeLayout rlAboutUs, rlFeedback, rlMoreApps, rlRateus, rlShare;

    /**
     * Only stores the seven views given; nothing is looked up or checked for null here.
     */
    public FragmentMoreBinding(RelativeLayout root, ImageView icBack, RelativeLayout rlAboutUs,
                               RelativeLayout rlFeedback, RelativeLayout rlMoreApps, RelativeLayout rlRateus,
                               RelativeLayout rlShare) {
        this.root = root;
        this.icBack = icBack;
        this.rlAboutUs = rlAboutUs;
        this.rlFeedback = rlFeedback;
        this.rlMoreApps = rlMoreApps;
        this.rlRateus = rlRateus;
        this.rlShare = rlShare;
    }

    public RelativeLayout getRoot() {
        return root;
    }
}

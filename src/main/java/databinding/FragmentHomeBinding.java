/*
 * Holds the home fragment's views, which are passed in already found, and exposes several of them
 * under a second name. The icon fields are the same objects as the step circles. The hint and row
 * fields are the same objects as the three parent tiles, so a change made through either name
 * changes the same view.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of fragment_home. The step circles are ll_first..ll_third; the rows follow the step order:
 * permissionHint = notification access tile, notificationRow = accessibility tile, appsRow = select apps tile.
 */
public final class FragmentHomeBinding {
    public final ConstraintLayout root;
    public final Button btnMain;
    public final RelativeLayout btnStartStop;
    public final LinearLayout llFirst, llSecond, llThird;
    public final LinearLayout iconFirst, iconSecond, iconThird;
    public final LinearLayout parentAccesOverlay, parentNotificationPermission, parentSelectApps;
    public final LinearLayout permissionHint, notificationRow, appsRow;
    public final RelativeLayout rl;
    public final AppCompatCheckBox switchNetBlock;
    public final TextView tvFirst, tvSecond, tvThird;
    public final View viewFirst, viewSecond;

    /**
     * Takes sixteen views in a fixed order. The six alias fields are filled from these parameters,
     * not from extra views.
     */
    public FragmentHomeBinding(ConstraintLayout root, Button btnMain, RelativeLayout btnStartStop, LinearLayout llFirst,
                               LinearLayout llSecond, LinearLayout llThird, LinearLayout parentAccesOverlay,
                               LinearLayout parentNotificationPermission, LinearLayout parentSelectApps, RelativeLayout rl,
                               AppCompatCheckBox switchNetBlock, TextView tvFirst, TextView tvSecond, TextView tvThird,
                               View viewFirst, View viewSecond) {
        this.root = root;
        this.btnMain = btnMain;
        this.btnStartStop = btnStartStop;
        this.llFirst = llFirst;
        this.llSecond = llSecond;
        this.llThird = llThird;
        // Alias: iconFirst..iconThird refer to the same layouts as llFirst..llThird.
        this.iconFirst = llFirst;
        this.iconSecond = llSecond;
        this.iconThird = llThird;
        this.parentAccesOverlay = parentAccesOverlay;
        this.parentNotificationPermission = parentNotificationPermission;
        this.parentSelectApps = parentSelectApps;
        // The mapping is crossed: permissionHint is the notification-permission tile and
        // notificationRow is the access-overlay tile, following the step order.
        this.permissionHint = parentNotificationPermission;
        this.notificationRow = parentAccesOverlay;
        this.appsRow = parentSelectApps;
        this.rl = rl;
        this.switchNetBlock = switchNetBlock;
        this.tvFirst = tvFirst;
        this.tvSecond = tvSecond;
        this.tvThird = tvThird;
        this.viewFirst = viewFirst;
        this.viewSecond = viewSecond;
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}

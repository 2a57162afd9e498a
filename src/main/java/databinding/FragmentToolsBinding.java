/*
 * Holds the Tools fragment's views, given already resolved. These are five app icons, the demo
 * island, the done bar, the empty-list notice, the app list with its swipe refresh, the net-block
 * switch, the setting rows and two labels. toolsContainer is not a separate view but another name
 * for the root.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Views of fragment_tools. toolsContainer is the root (NewMainActivity re-enables it after a search).
 */
public final class FragmentToolsBinding {
    public final LinearLayout root;
    public final View toolsContainer;
    public final ImageView appIcon1, appIcon2, appIcon3, appIcon4, appIcon5;
    public final ImageView demoDynamicIsland;
    public final RelativeLayout layoutDone;
    public final LinearLayout llNoApps;
    public final RelativeLayout rlBiiling, rlMoreTools, rlSelectAppsList, rlSetting;
    public final RecyclerView rvNetblocker;
    public final SwipeRefreshLayout swipeRefresh;
    public final AppCompatCheckBox switchNetBlock;
    public final TextView txtAppUsage, txtSelectDesect;

    /**
     * Takes eighteen views in this fixed order. Several share a type, so passing two of them in
     * swapped positions would still compile.
     */
    public FragmentToolsBinding(LinearLayout root, ImageView appIcon1, ImageView appIcon2, ImageView appIcon3,
                                ImageView appIcon4, ImageView appIcon5, ImageView demoDynamicIsland,
                                RelativeLayout layoutDone, LinearLayout llNoApps, RelativeLayout rlBiiling,
                                RelativeLayout rlMoreTools, RelativeLayout rlSelectAppsList, RelativeLayout rlSetting,
                                RecyclerView rvNetblocker, SwipeRefreshLayout swipeRefresh,
                                AppCompatCheckBox switchNetBlock, TextView txtAppUsage, TextView txtSelectDesect) {
        this.root = root;
        // Alias of root, so enabling or disabling toolsContainer acts on the whole fragment
        // layout.
        this.toolsContainer = root;
        this.appIcon1 = appIcon1;
        this.appIcon2 = appIcon2;
        this.appIcon3 = appIcon3;
        this.appIcon4 = appIcon4;
        this.appIcon5 = appIcon5;
        this.demoDynamicIsland = demoDynamicIsland;
        this.layoutDone = layoutDone;
        this.llNoApps = llNoApps;
        this.rlBiiling = rlBiiling;
        this.rlMoreTools = rlMoreTools;
        this.rlSelectAppsList = rlSelectAppsList;
        this.rlSetting = rlSetting;
        this.rvNetblocker = rvNetblocker;
        this.swipeRefresh = swipeRefresh;
        this.switchNetBlock = switchNetBlock;
        this.txtAppUsage = txtAppUsage;
        this.txtSelectDesect = txtSelectDesect;
    }

    public LinearLayout getRoot() {
        return root;
    }
}

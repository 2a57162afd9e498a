package callback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartatra.island.engine.TransLaunchFullAdsActivity;
import com.gartatra.island.mynav.ui.tools.ToolsFragment;

import listener.ShowAdCallback;

/**
 * One callback class for several owners; kind picks what onRefresh does: 0 nothing, 1 forwards to the
 * owner ShowAdCallback, 3 ends the launch ad flow, 4 reloads the tools app list.
 */
public final class RefreshListener implements ShowAdCallback, SwipeRefreshLayout.OnRefreshListener {
    public final Object owner;
    public final int kind;

    public RefreshListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onRefresh() {
        switch (kind) {
            case 1:
                if (owner != null) ((ShowAdCallback) owner).onRefresh();
                break;
            case 3:
                ((TransLaunchFullAdsActivity) owner).finishAdFlow();
                break;
            case 4:
                ((ToolsFragment) owner).loadApps();
                break;
            default:
                break;
        }
    }
}

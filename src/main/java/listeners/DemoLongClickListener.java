package listeners;

import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.gartatra.island.mynav.ui.tools.ToolsFragment;
import com.island.appnextg.R;

import island.overlay.MediaPanel;

/**
 * Long press on the Tools demo island: the pill slides out, the expanded window slides in 400 ms
 * later and is hidden again after MediaPanel.hideDelay, which ends the demo.
 */
public final class DemoLongClickListener implements View.OnLongClickListener {
    public final ToolsFragment fragment;

    public DemoLongClickListener(ToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        View popup = fragment.popup;
        View popupExpand = fragment.popupExpand;
        popup.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_down_bottom));
        new Handler().postDelayed(() -> {
            popup.setVisibility(View.GONE);
            popupExpand.setVisibility(View.VISIBLE);
            popupExpand.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_up_bottom));
        }, 400L);
        new Handler().postDelayed(() -> popupExpand.setVisibility(View.GONE), MediaPanel.hideDelay);
        return true;
    }
}

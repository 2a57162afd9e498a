package listeners;

import android.view.View;

import com.gartatra.island.mynav.ui.tools.ToolsFragment;

/**
 * The done bar of the Tools list: stores the checked apps as the island's app selection and hides the bar.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final ToolsFragment fragment;

    public DismissClickListener(ToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.netBlockPrefs.setDownloadPackages(fragment.appAdapter.selectedApps);
        fragment.onToggleChanged(false);
    }
}

/*
 * One class serves the toolbar's clicks, chosen by kind, and also watches the search field's text.
 * The kind 1 click attaches this instance as the field's TextWatcher, and each edit then hands the
 * whole text to the Tools screen's search. Any kind other than 0 or 1 calls resetSearch on the
 * activity.
 */
package callbacks;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.gartatra.island.activity.NewMainActivity;
import com.gartatra.island.mynav.ui.tools.ToolsFragment;
import com.island.appnextg.R;

import databinding.ActivityNewMainBinding;
import drift.DriftDrawer;

/**
 * Toolbar clicks of the main screen. kind 0: the title row beside the drawer icon opens or closes the drawer like
 * the icon; 1: the search icon opens the search bar, whose typed text filters the Tools app list; 2: the cross closes it.
 */
public final class MainClickListener implements View.OnClickListener, TextWatcher {
    public final NewMainActivity activity;
    public final int kind;

    public MainClickListener(NewMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ActivityNewMainBinding binding = activity.getBinding();
        switch (kind) {
            case 0:
                DriftDrawer drawer = activity.findViewById(R.id.pop_out_layout);
                if (drawer.isOpened()) drawer.closeDrawer();
                else drawer.openDrawer();
                break;
            case 1:
                binding.rlSearch.setVisibility(View.VISIBLE);
                binding.toolbar.setVisibility(View.GONE);
                binding.imgSearch.setVisibility(View.GONE);
                Fragment fragment = activity.getCurrentFragment();
                // The container is disabled only when Tools is the current screen; on other
                // screens the search bar still opens.
                if (fragment instanceof ToolsFragment) ((ToolsFragment) fragment).binding.toolsContainer.setEnabled(false);
                // Removing first keeps a single registration, since addTextChangedListener allows
                // duplicates. Without it, each tap on the icon would add another copy and every
                // keystroke would search several times.
                binding.searchText.removeTextChangedListener(this);
                binding.searchText.addTextChangedListener(this);
                binding.searchText.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService can return null; the field is then focused but no keyboard is
                // requested.
                if (imm != null) imm.showSoftInput(binding.searchText, InputMethodManager.SHOW_IMPLICIT);
                break;
            default:
                activity.resetSearch();
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable text) {
        Fragment fragment = activity.getCurrentFragment();
        // Clearing the field passes an empty string, and edits made while another screen shows are
        // ignored.
        if (fragment instanceof ToolsFragment) ((ToolsFragment) fragment).searchApps(text.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

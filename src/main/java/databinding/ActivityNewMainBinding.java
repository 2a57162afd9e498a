/*
 * Inflates the main activity layout and looks up its toolbar, banner container, search icons,
 * search field and search row once, keeping them as fields for the activity.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.island.appnextg.R;

/** View binding of res/layout/activity_new_main.xml. */
public final class ActivityNewMainBinding {
    private final View root;
    public final Toolbar toolbar;
    public final ViewGroup adsbanner;
    public final View ll;
    public final ImageView imgSearch;
    public final ImageView imgCross;
    public final EditText searchText;
    public final View rlSearch;

    /**
     * Each view is looked up only here, at construction; an id missing from the layout leaves its
     * field null.
     */
    private ActivityNewMainBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        adsbanner = root.findViewById(R.id.adsbanner);
        ll = root.findViewById(R.id.ll);
        imgSearch = root.findViewById(R.id.img_search);
        imgCross = root.findViewById(R.id.img_cross);
        searchText = root.findViewById(R.id.search_text);
        rlSearch = root.findViewById(R.id.rl_search);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityNewMainBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and attachToRoot false, so the caller must install getRoot() as
        // content itself.
        return new ActivityNewMainBinding(inflater.inflate(R.layout.activity_new_main, null, false));
    }
}

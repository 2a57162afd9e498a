// Stand-in for a third-party slide-out drawer library's row click: reports the row to the nav item click listener,
// highlights it (kind 1; the kind 0 pro row keeps its own look) and closes the drawer.
package drift;

import android.view.View;
import android.widget.LinearLayout;

public class DriftItemClickListener implements View.OnClickListener {
    private final DriftDrawer drawer;
    private final int position;
    private final LinearLayout item;
    private final int kind;

    public DriftItemClickListener(DriftDrawer drawer, int position, LinearLayout item, int kind) {
        this.drawer = drawer;
        this.position = position;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (drawer.getNavItemClickListener() != null) drawer.getNavItemClickListener().invoke(position, item);
        if (kind != 0) drawer.selectItem(position);
        drawer.closeDrawer();
    }
}

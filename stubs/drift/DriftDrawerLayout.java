// Stand-in for a third-party slide-out drawer library's DrawerLayout bridge: ActionBarDrawerToggle opens, closes
// and asks about this DrawerLayout, and each call reaches the DriftDrawer.
package drift;

import android.content.Context;

import androidx.drawerlayout.widget.DrawerLayout;

public class DriftDrawerLayout extends DrawerLayout {
    private DriftDrawer navLayout;

    public DriftDrawerLayout(Context context) {
        super(context);
    }

    public void setNavLayout(DriftDrawer navLayout) {
        this.navLayout = navLayout;
    }

    @Override
    public void openDrawer(int gravity, boolean animate) {
        navLayout.openDrawer();
    }

    @Override
    public void closeDrawer(int gravity, boolean animate) {
        navLayout.closeDrawer();
    }

    @Override
    public boolean isDrawerOpen(int gravity) {
        return navLayout.isOpened();
    }

    @Override
    public boolean isDrawerVisible(int gravity) {
        return navLayout.isOpened();
    }
}

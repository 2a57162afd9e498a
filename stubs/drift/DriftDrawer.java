// Stand-in for a third-party slide-out drawer library (no registry serves it); a small working drawer written from
// NewMainActivity's calls. A FrameLayout with the nav column under the main view; opening slides and shrinks the
// main view through the Transformation, reporting to the DriftLayoutListener and the DrawerLayout.DrawerListener.
package drift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import transformation.DriftTransformation;
import transformation.Transformation;

public class DriftDrawer extends FrameLayout {
    private final Activity activity;
    private final LinearLayout navContainer;
    private final List<LinearLayout> navItems = new ArrayList<>();
    private View mainView;
    private Transformation transformation;
    private DriftLayoutListener driftLayoutListener;
    private DrawerLayout.DrawerListener drawerListener;
    private Function2<? super Integer, ? super View, Unit> navItemClickListener;
    private int maxHorizontalDrag;
    private int itemHighlightColor;
    private int selectedPosition = -1;
    private boolean opened;
    private float progress;
    private ValueAnimator animator;

    public DriftDrawer(Activity activity) {
        super(activity);
        this.activity = activity;
        navContainer = new LinearLayout(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public LinearLayout getNavContainer() {
        return navContainer;
    }

    public List<LinearLayout> getNavItems() {
        return navItems;
    }

    /** The slide plus the strip the main view's shrink uncovers on its left. */
    public int getNavWidth() {
        return maxHorizontalDrag + (int) (getResources().getDisplayMetrics().widthPixels * (1 - DriftTransformation.SCALE) / 2);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isOpened() {
        return opened;
    }

    public Function2<? super Integer, ? super View, Unit> getNavItemClickListener() {
        return navItemClickListener;
    }

    public void setMaxHorizontalDrag(int maxHorizontalDrag) {
        this.maxHorizontalDrag = maxHorizontalDrag;
    }

    public void setClosed(boolean closed) {
        opened = !closed;
        apply(closed ? 0f : 1f);
    }

    public void setNavColor(int color) {
        setBackgroundColor(color);
    }

    public void setItemHighlightColor(int color) {
        itemHighlightColor = color;
    }

    public void setNavItemClickListener(Function2<? super Integer, ? super View, Unit> listener) {
        navItemClickListener = listener;
    }

    public void setDriftLayoutListener(DriftLayoutListener listener) {
        driftLayoutListener = listener;
    }

    public void setDrawerListener(DrawerLayout.DrawerListener listener) {
        drawerListener = listener;
    }

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public void selectItem(int position) {
        selectedPosition = position;
        for (int i = 0; i < navItems.size(); i++) {
            navItems.get(i).setBackgroundColor(i == position ? itemHighlightColor : Color.TRANSPARENT);
        }
    }

    public void openDrawer() {
        moveTo(true);
    }

    public void closeDrawer() {
        moveTo(false);
    }

    private void moveTo(boolean open) {
        if (open == opened) return;
        opened = open;
        if (driftLayoutListener != null) {
            if (open) driftLayoutListener.hideBanner();
            else driftLayoutListener.showBanner();
        }
        if (drawerListener != null) drawerListener.onDrawerStateChanged(DrawerLayout.STATE_SETTLING);
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(progress, open ? 1f : 0f).setDuration(250);
        animator.addUpdateListener(a -> apply((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (open != opened) return;
                if (driftLayoutListener != null) driftLayoutListener.onNoOp();
                if (drawerListener == null) return;
                drawerListener.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
                if (open) drawerListener.onDrawerOpened(DriftDrawer.this);
                else drawerListener.onDrawerClosed(DriftDrawer.this);
            }
        });
        animator.start();
    }

    private void apply(float p) {
        progress = p;
        // Hidden while closed, so the rows neither show through nor take taps under the main view.
        navContainer.setVisibility(p > 0f ? VISIBLE : INVISIBLE);
        if (mainView != null && transformation != null) transformation.transform(p, mainView, maxHorizontalDrag);
        if (drawerListener != null) drawerListener.onDrawerSlide(this, p);
    }
}

// Stand-in for the transformations of a third-party slide-out drawer library (no registry serves it); written from
// NewMainActivity's calls. A transformation moves the drawer's main view by the open progress (0 closed, 1 open).
package transformation;

import android.view.View;

public interface Transformation {
    void transform(float progress, View mainView, int maxDrag);
}

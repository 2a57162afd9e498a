// Stand-in for a third-party slide-out drawer library's transformations: kind 0 shrinks the main view about its
// centre to SCALE, kind 1 slides it right by the drawer's maximum drag.
package transformation;

import android.view.View;

public class DriftTransformation implements Transformation {
    public static final float SCALE = 0.8f;
    private final int kind;

    public DriftTransformation(int kind) {
        this.kind = kind;
    }

    @Override
    public void transform(float progress, View mainView, int maxDrag) {
        if (kind == 0) {
            float scale = 1f - (1f - SCALE) * progress;
            mainView.setScaleX(scale);
            mainView.setScaleY(scale);
        } else {
            mainView.setTranslationX(maxDrag * progress);
        }
    }
}

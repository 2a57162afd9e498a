// Stand-in for a third-party slide-out drawer library's composite transformation: applies each one in turn.
package transformation;

import android.view.View;

import java.util.List;

public class CompositeTransformation implements Transformation {
    private final List<Transformation> transformations;

    public CompositeTransformation(List<Transformation> transformations) {
        this.transformations = transformations;
    }

    @Override
    public void transform(float progress, View mainView, int maxDrag) {
        for (Transformation t : transformations) t.transform(progress, mainView, maxDrag);
    }
}

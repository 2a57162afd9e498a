/*
 * A long press on the collapsed notification pill expands it through the controller.
 */
package island.overlay;

import android.view.View;

public final class PopupLongClickListener implements View.OnLongClickListener {
    public final PopupController controller;

    public PopupLongClickListener(PopupController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onLongClick(View view) {
        controller.expand();
        // Returning true consumes the press, so no click follows the long click.
        return true;
    }
}

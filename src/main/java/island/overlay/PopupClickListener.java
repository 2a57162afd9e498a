package island.overlay;

import android.view.View;

/** Mode 0: click on the collapsed pill opens the notification; mode 1: click on the expanded view collapses it. */
public final class PopupClickListener implements View.OnClickListener {
    public final PopupController controller;
    public final int mode;

    public PopupClickListener(PopupController controller, int mode) {
        this.controller = controller;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0) {
            controller.open();
        } else {
            controller.collapse();
        }
    }
}

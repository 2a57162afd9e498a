package island.overlay;

import android.app.Dialog;
import android.view.View;

/** Closes a dialog: kind 1 the permission sheet's cancel button, kind 5 the purchase dialog's "later" button. */
public final class PlayPauseListener implements View.OnClickListener {
    public final Dialog dialog;

    public PlayPauseListener(Object owner, Dialog dialog, int kind) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

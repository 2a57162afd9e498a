/*
 * Styles a BottomSheetDialog as it appears: it finds the design_bottom_sheet frame, gives it the
 * bottom_sheet_bkg background and expands it. It keeps no state, so the single shared instance can
 * serve any number of dialogs.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.island.appnextg.R;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {

    public static final BottomSheetShowListener instance = new BottomSheetShowListener();

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The cast assumes the listener is set on a BottomSheetDialog; any other dialog type
        // throws ClassCastException here.
        View bottomSheet = (FrameLayout) ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
        // If the sheet view is not found, the dialog is shown without styling or expansion.
        if (bottomSheet != null) {
            bottomSheet.setBackgroundResource(R.drawable.bottom_sheet_bkg);
            // The sheet opens fully expanded instead of peeking.
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}

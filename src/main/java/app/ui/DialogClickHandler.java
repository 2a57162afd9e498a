/*
 * One click listener serves two dialogs, and the kind value chooses how payload, extra and dialog
 * are cast. Kind 0 is the permission sheet's positive button: it opens accessibility or
 * notification settings on a HomeFragment, logs an event, shows a toast and dismisses the sheet.
 * Any other kind handles a rating submission from a RatingBar. A zero rating shows a reminder
 * toast, a rating up to 3 sends feedback, and a higher rating opens the configured rate URL.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.gartatra.island.mynav.ui.home.HomeFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.island.appnextg.R;

import engine.app.exitapp.ExitAdsActivity;

import config.AppConfig;

import ads.inhouse.AppUtils;
import util.DebugLog;

public final class DialogClickHandler implements View.OnClickListener {

    public final int kind;
    public final Object payload, extra;
    public final Dialog dialog;

    public DialogClickHandler(Object payload, Object extra, Dialog dialog, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
        this.dialog = dialog;
    }


    @Override
    public final void onClick(View view) {
        // PermissionHelper passes 0; every other value falls into the rating branch, so its
        // payload must be a RatingBar and its extra a Context.
        switch (this.kind) {
            case 0:
                HomeFragment fragment = (HomeFragment) this.payload;
                String type = (String) this.extra;
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) this.dialog;
                // Only "Accessibility", in any case, picks accessibility settings; any other
                // string takes the notification branch, and a null type throws.
                if (type.equalsIgnoreCase("Accessibility")) {
                    fragment.openAccessibilitySettings();
                    AppUtils.logFirebaseEvent(fragment.requireActivity(), "FireBase_Home_Accessibility_Permission");
                    Toast.makeText(fragment.getContext(),
                            "Please Select: Install Apps -" + fragment.requireActivity().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                } else {
                    fragment.openNotificationSettings();
                    AppUtils.logFirebaseEvent(fragment.requireActivity(), "FireBase_Home_Notification_permission");
                    Toast.makeText(fragment.getContext(),
                            "Please Select:" + fragment.requireActivity().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                }
                // The sheet is dismissed after either settings screen is requested, so it is gone
                // when the user returns.
                bottomSheetDialog.dismiss();
                break;
            default:
                RatingBar ratingBar = (RatingBar) payload;
                Context mContext = (Context) extra;
                float rating = ratingBar.getRating();
                // The submit event is logged only when the rating dialog was opened from
                // ExitAdsActivity.
                if (mContext instanceof ExitAdsActivity) {
                    AppUtils.logFirebaseEvent(mContext, "RATE_US_SUBMIT_BTN_STAR_");

                }
                // A zero rating leaves the dialog open so the user can still pick stars.
                if (rating == 0.0f) {

                    Toast.makeText(mContext, "Please select rating stars", Toast.LENGTH_SHORT).show();

                } else if (rating > 0.0f & rating <= 3.0f) {
                    // Ratings above 0 and up to 3, such as 2.5, close the dialog and go to the
                    // feedback flow instead of the store page.
                    DebugLog.log("Rate App URL is 0 PPPP");
                    dialog.dismiss();


                    new AppUtils().sendFeedback(mContext);


                } else {

                    DebugLog.log("Rate App URL is 0 ");
                    // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a non-Activity
                    // context. Any exception, such as no app able to open the URL, is only logged,
                    // and the dialog is still dismissed below.
                    try {
                        DebugLog.log("Rate App URL is " + AppConfig.rateAppUrl);
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(AppConfig.rateAppUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);

                    } catch (Exception e) {
                        DebugLog.log("Rate App URL is exp  " + e.getMessage());
                    }

                    dialog.dismiss();

                }
                break;
        }

    }
}

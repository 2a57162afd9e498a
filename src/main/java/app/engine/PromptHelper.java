package app.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RatingBar;

import com.island.appnextg.R;

import ads.inhouse.CancelListener;
import ads.inhouse.UpdateListener;
import app.ui.DialogClickHandler;
import device.DeviceInfo;

/** The rate dialog and the update dialog of the launch flow, the menus and the deep links. */
public class PromptHelper {

    /** A rating bar whose submit goes by stars: none asks again, 1-3 opens feedback, 4-5 the rate page. */
    public void showRateDialog(boolean cancelable, Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_rate, null);
        RatingBar ratingBar = view.findViewById(R.id.rate_bar);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.rate_title).setView(view)
                .setCancelable(cancelable).create();
        view.findViewById(R.id.rate_submit).setOnClickListener(new DialogClickHandler(ratingBar, activity, dialog, 1));
        view.findViewById(R.id.rate_later).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    public String getAppVersion(Context context) {
        return DeviceInfo.getAppVersion(context);
    }

    /** A forced update has no "later" and cannot be cancelled. */
    public void showUpdateDialog(Activity activity, String msg, boolean force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.main_update_title)
                .setMessage(msg).setIcon(R.drawable.app_icon).setCancelable(!force)
                .setPositiveButton(R.string.main_update_now, new UpdateListener(activity));
        if (!force) builder.setNegativeButton(R.string.main_update_later, new CancelListener());
        builder.show();
    }
}

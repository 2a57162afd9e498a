/*
 * One click listener class serves the billing screen's buttons, and the kind fixed at construction
 * chooses the action; any kind other than 0 takes the restart path.
 */
package billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Billing screen buttons: kind 0 "manage" opens the store's subscription page, kind 1 restarts into the app. */
public final class ActionListener implements View.OnClickListener {
    public final Activity activity;
    public final int kind;

    public ActionListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName())));
            return;
        }
        // A null launch intent, as for a package without a launcher activity, skips the restart,
        // but the screen still finishes.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            // makeRestartActivityTask starts the launcher component as the root of a cleared task.
            activity.startActivity(Intent.makeRestartActivityTask(launch.getComponent()));
        }
        activity.finish();
    }
}

package appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;

/**
 * Holds the store's update manager for the main screen and starts the immediate update flow, whose result comes
 * back to the activity's onActivityResult with request code 530.
 */
public class InAppUpdateManager {
    public static final int REQUEST_CODE = 530;

    public final Activity activity;
    public AppUpdateManager updateManager;
    public InstallStateUpdatedListener installStateUpdatedListener;

    public InAppUpdateManager(Activity activity) {
        this.activity = activity;
    }

    /** Returns false when the store would not start the flow. */
    public boolean startUpdate(AppUpdateInfo info) {
        if (!info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) return false;
        updateManager.registerListener(installStateUpdatedListener);
        try {
            return updateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The user declined the update: stop listening for its install state. */
    public void onUpdateCanceled() {
        updateManager.unregisterListener(installStateUpdatedListener);
    }
}

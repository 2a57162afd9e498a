/*
 * Answers the launch-time update check: an available update starts the immediate flow, and every
 * other outcome continues the launch flow.
 */
package appupdate;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

import listener.AppLaunchListener;

/** The launch check: an available update starts the update flow, otherwise the launch flow runs. */
public class UpdateInfoListener implements OnSuccessListener<AppUpdateInfo> {
    public final InAppUpdateManager manager;
    public final AppLaunchListener launcher;

    public UpdateInfoListener(InAppUpdateManager manager, AppLaunchListener launcher) {
        this.manager = manager;
        this.launcher = launcher;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        // startUpdate runs only when an update is available; if it returns false (immediate type
        // not allowed, or the send failed), handleLaunch still runs.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && manager.startUpdate(info)) return;
        launcher.handleLaunch();
    }
}

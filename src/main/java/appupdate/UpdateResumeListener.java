/*
 * Handles update info when the main screen returns: a downloaded update is installed, and a
 * developer-triggered flow still in progress is started again.
 */
package appupdate;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

/** Back on the main screen: installs an update downloaded meanwhile, or resumes an update flow left running. */
public class UpdateResumeListener implements OnSuccessListener<AppUpdateInfo> {
    public final InAppUpdateManager manager;

    public UpdateResumeListener(InAppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        // DOWNLOADED is checked first, so a finished download is installed rather than its flow
        // being restarted.
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            manager.updateManager.completeUpdate();
        } else if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // The returned boolean is not used here.
            manager.startUpdate(info);
        }
    }
}

/*
 * Drives an in-app update to its end once the download has finished. DOWNLOADED calls
 * completeUpdate on the manager's updateManager, and INSTALLED unregisters this listener from that
 * same updateManager, so it has to be registered there first; every other status is ignored.
 */
package appupdate;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

/** Installs a downloaded update and stops listening once it is installed. */
public class UpdateStateListener implements InstallStateUpdatedListener {
    public final InAppUpdateManager manager;

    public UpdateStateListener(InAppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStateUpdate(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            manager.updateManager.completeUpdate();
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            manager.updateManager.unregisterListener(this);
        }
    }
}

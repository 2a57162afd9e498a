package appupdate;

import com.google.android.play.core.tasks.OnFailureListener;

import listener.AppLaunchListener;

/** The store could not be asked: the launch flow runs as without an update. */
public class UpdateFailureListener implements OnFailureListener {
    public final AppLaunchListener launcher;

    public UpdateFailureListener(AppLaunchListener launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onFailure(Exception e) {
        System.out.println("InAppUpdateManager update check failed " + e.getMessage());
        launcher.handleLaunch();
    }
}

// Stand-in for Play Core's com.google.android.play.core.appupdate.AppUpdateManager: a store whose newest version
// is the installed one, so every check answers "no update available" and no update flow starts.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class AppUpdateManager {
    public final Set<InstallStateUpdatedListener> listeners = new LinkedHashSet<>();
    private final int storeVersionCode;
    private final int installedVersionCode;

    public AppUpdateManager(Context context) {
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        installedVersionCode = code;
        // The store code is set equal to the installed one, so every check reports
        // UPDATE_NOT_AVAILABLE instead of asking the Play Store.
        storeVersionCode = code;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int availability = storeVersionCode > installedVersionCode
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return new Task<>(new AppUpdateInfo(storeVersionCode, availability, InstallStatus.UNKNOWN), null);
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ignores its arguments and always returns false, whereas Play Core starts the update flow.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        return false;
    }

    public Task<Void> completeUpdate() {
        return new Task<>(null, new IllegalStateException("No downloaded update to install"));
    }
}

/*
 * Checks the system state this app relies on and prompts the user for missing permissions.
 * isServiceRunning searches running services for HPDisplay, isNotificationListenerEnabled parses
 * the secure list of enabled notification listeners, and isDeleteFromBarEnabled reads a flag from
 * package-named preferences. showPermissionDialog builds a bottom sheet whose header depends on
 * the type. Its negative button goes to PlayPauseListener with kind 1 and its positive button to
 * DialogClickHandler with kind 0.
 */
package app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import callback.PermissionDialogListener;

import com.gartatra.island.HPDisplay;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.island.appnextg.R;

import island.overlay.PlayPauseListener;

public final class PermissionHelper {
    public final Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public static boolean isServiceRunning(Context mContext) {

        if (mContext == null)
            return false;

        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        // Services are matched by HPDisplay's class name. On Android 8.0 and later,
        // getRunningServices returns only the calling app's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HPDisplay.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public final boolean isDeleteFromBarEnabled() {
        // This file is named after the package and is separate from the default preferences
        // PrefsStore uses.
        SharedPreferences preferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean("deletefrombar", false);
    }
    
    public static boolean isNotificationListenerEnabled(Context mContext) {

        if (mContext == null)
            return false;

        final String pkgName = mContext.getPackageName();
        // The setting holds colon-separated flattened component names. For example, with
        // "a.b/.X:c.d/.Y" and package c.d, the second entry matches and true is returned.
        final String flat = Settings.Secure.getString(mContext.getContentResolver(),
                "enabled_notification_listeners");

        // A null or empty setting means no listener is enabled, so the method returns false.
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that cannot be parsed give null and are skipped rather than ending the
                // scan.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);

                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    
        /**
         * Show bottom dialog
         *
         */
        public static void showPermissionDialog(Activity mContext, PermissionDialogListener thisFragment, String type) {
            // Any exception while building or showing the sheet, such as a null type, is printed,
            // and no dialog appears.
            try {
                 final BottomSheetDialog dialog = new BottomSheetDialog(mContext);

                // custom dialog
                View view = (mContext.getLayoutInflater().inflate(R.layout.accessibility_prompt_new, null));
                dialog.setContentView(view);
                dialog.setOnShowListener(BottomSheetShowListener.instance);

                // set the custom dialog components - text and buttons
                TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
                // The case-insensitive "Accessibility" test must match the one in
                // DialogClickHandler, so the header and the button's action describe the same
                // permission.
                if (type.equalsIgnoreCase("Accessibility")) {
                    txtHeader.setText(mContext.getResources().getString(R.string.accessibility_perm_dis));
                } else {
                    txtHeader.setText(mContext.getResources().getString(R.string.accessibility_noti_dis));
                }
                Button btnNeg = view.findViewById(R.id.btnNeg);
                Button btnPos = view.findViewById(R.id.btnPos);
                btnNeg.setOnClickListener(new PlayPauseListener(thisFragment, dialog, 1));

                // Kind 0 makes DialogClickHandler cast this listener to HomeFragment, so callers
                // must pass a HomeFragment or the click throws ClassCastException.
                btnPos.setOnClickListener(new DialogClickHandler(thisFragment, type, dialog, 0));
                dialog.show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
}

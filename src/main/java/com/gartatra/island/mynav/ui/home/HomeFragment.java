/*
 * Drives a home screen with a three-step setup: notification listener access, the accessibility
 * service, then app selection. onCreateView confirms that each layout view exists, builds the
 * binding, routes taps to onClick and installs a checkbox listener. onResume reads both permission
 * states and the number of stored packages and paints one of four step states. Once both
 * permissions are granted, it sets an accessibility flag in PrefsStore. When all three conditions
 * hold, it moves to the tools destination and writes fixed default values into the package-named
 * preferences. navController, prefStore and prefsEditor are set only in onCreateView, so every
 * later callback depends on it having run first.
 */
package com.gartatra.island.mynav.ui.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.gartatra.island.activity.SelectAppsActivity;
import com.gartatra.island.activity.TutorialActivity;
import databinding.FragmentHomeBinding;
import com.island.appnextg.R;

import ads.inhouse.AppUtils;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import app.engine.AdManager;
import app.ui.PermissionHelper;
import app.ui.PrefsStore;
import callback.PermissionDialogListener;

public class HomeFragment extends Fragment implements View.OnClickListener, PermissionDialogListener {

    public static final int placeholderZero = 0;
    public String tag = "HomeFragment";
    /**
     * Created in onCreateView and nulled in onDestroyView; onResume and the checkbox listener
     * dereference it, so they must only run while the view exists.
     */
    public FragmentHomeBinding binding;
    /**
     * Edits the preferences file named after the package, which is separate from PrefsStore; the
     * checkbox listener and onResume both write the same keys through it.
     */
    public SharedPreferences.Editor prefsEditor;
    public NavController navController;
    /**
     * Holds the "key_dynamic_island_accessibility" flag, which onClick reads and which, in the
     * code shown, only onResume sets to true.
     */
    public PrefsStore prefStore;

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {

            // Until onResume has seen both permissions and set the flag, a tap shows the
            // explanation dialog instead of opening system settings.
            case R.id.parentAccesOverlay:
                if (prefStore.prefs.getBoolean("key_dynamic_island_accessibility", false)) {
                    openAccessibilitySettings();
                    AppUtils.logFirebaseEvent(requireActivity(), "FireBase_Home_Accessibility_Permission");
                    Toast.makeText(getContext(), "Please Select: Install Apps -"
                            + requireActivity().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                } else {
                    // The last argument selects which permission the dialog is about; this
                    // fragment is passed in as its listener.
                    PermissionHelper.showPermissionDialog(requireActivity(), this, "Accessibility");
                }
                break;
            // Opens the app picker without checking any permission.
            case R.id.parentSelectApps:

                AppUtils.logFirebaseEvent(requireActivity(), "FireBase_Home_Select_Apps");
                startActivity(new Intent(getContext(), SelectAppsActivity.class));
                break;
            case R.id.parentNotificationPermission:
                if (prefStore.prefs.getBoolean("key_dynamic_island_accessibility", false)) {
                    openNotificationSettings();
                    AppUtils.logFirebaseEvent(requireActivity(), "FireBase_Home_Notification_permission");
                    Toast.makeText(getContext(), "Please Select:"
                            + requireActivity().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                } else {
                    PermissionHelper.showPermissionDialog(requireActivity(), this, "Notification");
                }
                break;
            // Checks permissions in setup order: a missing notification listener wins over a
            // stopped service, and only when both are in place is the app picker opened.
            case R.id.btn_main:
                if (!PermissionHelper.isNotificationListenerEnabled(getContext())) {

                    PermissionHelper.showPermissionDialog(requireActivity(), this, "Notification");

                    AppUtils.logFirebaseEvent(requireActivity(), "FireBase_Home_Notification_permission");
                } else if (!PermissionHelper.isServiceRunning(getContext())) {

                    AppUtils.logFirebaseEvent(requireActivity(), "FireBase_Home_Accessibility_Permission");
                    PermissionHelper.showPermissionDialog(requireActivity(), this, "Accessibility");
                } else {
                    AppUtils.logFirebaseEvent(requireActivity(), "FireBase_Home_Select_Apps");
                    Intent selectIntent = new Intent(getContext(), SelectAppsActivity.class);
                    startActivity(selectIntent);
                }
                break;
            case R.id.btnStartStop:
                // The tutorial is started first, and then the interstitial is requested on the
                // hosting activity.
                TutorialActivity.launch(requireContext());
                AdManager.getInstance().showInterstitial(requireActivity());
                break;
            default:
        }


    }

    public final void openNotificationSettings() {
        // Does nothing if the listener is already enabled, so a tap after access has been granted
        // is a no-op.
        if (!PermissionHelper.isNotificationListenerEnabled(getContext())) {
            Intent settingsIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivity(settingsIntent);
        }
    }

    public final void openAccessibilitySettings() {
        // The system settings screen opens only while the service is not running; a missing
        // settings activity is caught and logged instead of crashing.
        if (!PermissionHelper.isServiceRunning(getContext())) {
            try {
                Intent settingsIntent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                startActivity(settingsIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Every view of the layout must be present; the first missing one is reported by its id
        int id;
        // Each lookup assigns id before testing the view, so when a break leaves the block, id
        // names the missing view. For example, if cbNoti is absent, btn_main, btnStartStop and
        // cbApps pass, id becomes R.id.cbNoti, and the throw below reports that resource name.
        missingId:
        {
            id = R.id.btn_main;
            Button btnMain = (Button) AppUtils.findViewInChildren(view, id);
            if (btnMain == null) break missingId;
            id = R.id.btnStartStop;
            RelativeLayout btnStartStop = (RelativeLayout) AppUtils.findViewInChildren(view, id);
            if (btnStartStop == null) break missingId;
            id = R.id.cbApps;
            // Some views are only checked for presence and are not passed to the binding.
            if ((AppCompatButton) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.cbNoti;
            if ((AppCompatButton) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.cbOverlay;
            if ((AppCompatButton) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.demo_dynamic_island;
            if ((ImageView) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.img_acces_overlay;
            if ((ImageView) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.img_notification;
            if ((ImageView) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.img_select_apps;
            if ((ImageView) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.ll;
            if ((LinearLayout) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.ll_first;
            LinearLayout llFirst = (LinearLayout) AppUtils.findViewInChildren(view, id);
            if (llFirst == null) break missingId;
            id = R.id.ll_permission;
            if ((LinearLayout) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.ll_second;
            LinearLayout llSecond = (LinearLayout) AppUtils.findViewInChildren(view, id);
            if (llSecond == null) break missingId;
            id = R.id.ll_third;
            LinearLayout llThird = (LinearLayout) AppUtils.findViewInChildren(view, id);
            if (llThird == null) break missingId;
            id = R.id.parentAccesOverlay;
            LinearLayout parentAccesOverlay = (LinearLayout) AppUtils.findViewInChildren(view, id);
            if (parentAccesOverlay == null) break missingId;
            id = R.id.parentNotificationPermission;
            LinearLayout parentNotificationPermission = (LinearLayout) AppUtils.findViewInChildren(view, id);
            if (parentNotificationPermission == null) break missingId;
            id = R.id.parentSelectApps;
            LinearLayout parentSelectApps = (LinearLayout) AppUtils.findViewInChildren(view, id);
            if (parentSelectApps == null) break missingId;
            id = R.id.permission;
            if ((TextView) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.permissionMessage;
            if ((TextView) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.rl;
            RelativeLayout rl = (RelativeLayout) AppUtils.findViewInChildren(view, id);
            if (rl == null) break missingId;
            id = R.id.stoptext;
            if ((TextView) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.switch_net_block;
            AppCompatCheckBox switchNetBlock = (AppCompatCheckBox) AppUtils.findViewInChildren(view, id);
            if (switchNetBlock == null) break missingId;
            id = R.id.tvFirst;
            TextView tvFirst = (TextView) AppUtils.findViewInChildren(view, id);
            if (tvFirst == null) break missingId;
            id = R.id.tvNoData;
            if ((TextView) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.tvNoInternet;
            if ((TextView) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.tvSecond;
            TextView tvSecond = (TextView) AppUtils.findViewInChildren(view, id);
            if (tvSecond == null) break missingId;
            id = R.id.tvThird;
            TextView tvThird = (TextView) AppUtils.findViewInChildren(view, id);
            if (tvThird == null) break missingId;
            id = R.id.txt_appname;
            if ((TextView) AppUtils.findViewInChildren(view, id) == null) break missingId;
            id = R.id.viewFirst;
            View viewFirst = AppUtils.findViewInChildren(view, id);
            if (viewFirst == null) break missingId;
            id = R.id.viewSecond;
            View viewSecond = AppUtils.findViewInChildren(view, id);
            if (viewSecond == null) break missingId;

            // The inflated root must be a ConstraintLayout, or this cast throws.
            ConstraintLayout root = (ConstraintLayout) view;
            binding = new FragmentHomeBinding(root, btnMain, btnStartStop, llFirst, llSecond, llThird,
                    parentAccesOverlay, parentNotificationPermission, parentSelectApps, rl, switchNetBlock,
                    tvFirst, tvSecond, tvThird, viewFirst, viewSecond);
            // The controller is looked up from the container, so the fragment must be inflated
            // inside a navigation host, or the lookup throws.
            navController = Navigation.findNavController(container);
            Context context = getContext();
            prefStore = new PrefsStore(context);
            // Private mode keeps this per-package preferences file readable only by the app.
            prefsEditor = requireActivity().getSharedPreferences(requireActivity().getPackageName(), Context.MODE_PRIVATE).edit();
            binding.btnMain.setOnClickListener(this);
            binding.btnStartStop.setOnClickListener(this);
            binding.parentAccesOverlay.setOnClickListener(this);
            binding.parentSelectApps.setOnClickListener(this);
            binding.parentNotificationPermission.setOnClickListener(this);
            binding.switchNetBlock.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppCompatCheckBox checkBox = ((AppCompatCheckBox) view);
                            // Checking the box moves to tools only when both permissions are
                            // active; otherwise the box is unchecked again and a toast names what
                            // is missing.
                            if (checkBox.isChecked()) {
                                if (PermissionHelper.isNotificationListenerEnabled(getContext())) {
                                    if (PermissionHelper.isServiceRunning(getContext())) {
                                        navController.navigate(R.id.navigation_tools);
                                    } else {
                                        binding.switchNetBlock.setChecked(false);
                                        Toast toast = Toast.makeText(getContext(), "Please start Service", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                } else {
                                    binding.switchNetBlock.setChecked(false);
                                    Toast toast = Toast.makeText(getContext(), "Please allow all permission ", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            } else {
                                // Unchecking always returns home first; the reset below runs only
                                // when both permissions are still active.
                                navController.navigate(R.id.navigation_home);
                                if (PermissionHelper.isNotificationListenerEnabled(getContext()) && PermissionHelper.isServiceRunning(getContext())) {
                                    binding.switchNetBlock.setChecked(false);
                                    Log.d(tag, "resetSettings: ");
                                    // These fixed values match the block in onResume, so a change
                                    // to one set must be mirrored in the other.
                                    prefsEditor.putBoolean("deletefrombar", false);
                                    prefsEditor.putBoolean("running", false);
                                    prefsEditor.putInt("x", 0);
                                    prefsEditor.putInt("x2", 0);
                                    prefsEditor.putInt("y", 5);
                                    prefsEditor.putInt("y2", -220);
                                    prefsEditor.putInt("width", 919);
                                    prefsEditor.putInt("width2", 1014);
                                    prefsEditor.putInt("heightclosed", 113);
                                    prefsEditor.putInt("heightopen", 563);
                                    // apply writes asynchronously, unlike the commit used for the
                                    // flag in onResume.
                                    prefsEditor.apply();

                                } else {
                                    Toast toast = Toast.makeText(getContext(), "Enable or restart accessibility service", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }

                        }
                    }
            );

            return root;
        }
        // Reached only through a break above, with id pointing at the first missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the destroyed views; onCreateView builds a new one when
        // the view is recreated.
        binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Both permission states and the package count are read once, and all branches below work
        // from these snapshots.
        boolean noti = PermissionHelper.isNotificationListenerEnabled(getContext());
        boolean access = PermissionHelper.isServiceRunning(getContext());
        // prefStore is dereferenced here, so it must already have been set by onCreateView.
        int packageCount = prefStore.getDownloadPackages().size();


        // The branches follow setup order. For example, notification on, service off and 5
        // packages takes the second branch, not the third, because the service check comes first.
        if (!noti) {
            binding.iconFirst.setBackground(getResources().getDrawable(R.drawable.ic_unchecked_permission));
            binding.iconSecond.setBackground(getResources().getDrawable(R.drawable.ic_unchecked_select));
            binding.iconThird.setBackground(getResources().getDrawable(R.drawable.ic_unchecked_select));
            binding.viewFirst.setBackgroundColor(getResources().getColor(R.color.unselect));

            binding.permissionHint.setVisibility(View.VISIBLE);
            binding.notificationRow.setVisibility(View.GONE);
            binding.appsRow.setVisibility(View.GONE);

            // The checkbox is unchecked in every state except the final one, where all three steps
            // are complete.
            binding.switchNetBlock.setChecked(false);


        } else if (!access) {
            binding.iconFirst.setBackground(getResources().getDrawable(R.drawable.ic_checked_permission));
            binding.iconSecond.setBackground(getResources().getDrawable(R.drawable.ic_unchecked_permission));
            binding.iconThird.setBackground(getResources().getDrawable(R.drawable.ic_unchecked_select));
            binding.viewFirst.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            binding.viewSecond.setBackgroundColor(getResources().getColor(R.color.unselect));
            binding.tvFirst.setVisibility(View.INVISIBLE);
            binding.permissionHint.setVisibility(View.GONE);
            binding.notificationRow.setVisibility(View.VISIBLE);
            binding.appsRow.setVisibility(View.GONE);

            binding.switchNetBlock.setChecked(false);

        } else if (prefStore != null && packageCount <= 0) {
            binding.iconFirst.setBackground(getResources().getDrawable(R.drawable.ic_checked_permission));
            binding.iconSecond.setBackground(getResources().getDrawable(R.drawable.ic_checked_permission));
            binding.iconThird.setBackground(getResources().getDrawable(R.drawable.ic_unchecked_permission));
            binding.viewFirst.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            binding.viewSecond.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            binding.tvFirst.setVisibility(View.INVISIBLE);
            binding.tvSecond.setVisibility(View.INVISIBLE);
            // The main button now reads "select apps", matching the btn_main path that opens the
            // picker once both permissions pass.
            binding.btnMain.setText(getString(R.string.select_apps));

            binding.permissionHint.setVisibility(View.GONE);
            binding.notificationRow.setVisibility(View.GONE);
            binding.appsRow.setVisibility(View.VISIBLE);

            binding.switchNetBlock.setChecked(false);

        } else {
            binding.iconFirst.setBackground(getResources().getDrawable(R.drawable.ic_checked_permission));
            binding.iconSecond.setBackground(getResources().getDrawable(R.drawable.ic_checked_permission));
            binding.iconThird.setBackground(getResources().getDrawable(R.drawable.ic_checked_permission));
            binding.viewFirst.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            binding.viewSecond.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            binding.tvFirst.setVisibility(View.INVISIBLE);
            binding.tvSecond.setVisibility(View.INVISIBLE);
            binding.tvThird.setVisibility(View.INVISIBLE);

            binding.permissionHint.setVisibility(View.GONE);
            binding.notificationRow.setVisibility(View.GONE);
            binding.appsRow.setVisibility(View.VISIBLE);
            // Only this fully set-up state checks the box.
            binding.switchNetBlock.setChecked(true);
        }
        // commit stores the flag synchronously; from then on, onClick opens settings directly
        // instead of showing the dialog.
        if (access && noti) {
            if (prefStore != null) {
                prefStore.editor.putBoolean("key_dynamic_island_accessibility", true);
                prefStore.editor.commit();
            }
        }
        // With every step done, each resume moves to tools and rewrites the same defaults that
        // unchecking the box writes.
        if (access && noti && packageCount > 0) {
            navController.navigate(R.id.navigation_tools);
            // Both permissions are queried again instead of reusing the snapshots, so a change in
            // between leads to the toast.
            if (PermissionHelper.isServiceRunning(getContext()) && PermissionHelper.isNotificationListenerEnabled(getContext())) {
                Log.d(tag, "resetSettings: ");
                prefsEditor.putBoolean("deletefrombar", false);
                prefsEditor.putBoolean("running", false);
                prefsEditor.putInt("x", 0);
                prefsEditor.putInt("x2", 0);
                prefsEditor.putInt("y", 5);
                prefsEditor.putInt("y2", -220);
                prefsEditor.putInt("width", 919);
                prefsEditor.putInt("width2", 1014);
                prefsEditor.putInt("heightclosed", 113);
                prefsEditor.putInt("heightopen", 563);
                prefsEditor.apply();

            } else {
                Toast toast = Toast.makeText(getContext(), "Enable or restart accessibility service", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
}

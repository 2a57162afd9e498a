/*
 * Builds a screen that lists installed apps with a select-all control, shows up to five icons of
 * the already-selected packages, and offers a toggle and a live demo of a floating overlay.
 * onCreateView wires every row to onClick and starts the first app load through LoadAppsTask. The
 * task runs off the main thread and pushes its result into AppListAdapter, which calls back
 * through onToggleChanged when selections change. Toggle state, the selected package list and demo
 * geometry come from PrefsStore. The demo adds two windows through WindowManager, and
 * removeDemoViews takes them down again.
 */
package com.gartatra.island.mynav.ui.tools;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gartatra.island.activity.SelectAppsActivity;
import com.gartatra.island.activity.SettingActivity;
import com.gartatra.island.activity.TutorialActivity;
import com.island.appnextg.R;

import app.engine.AdManager;

import adapter.AppListAdapter;

import callback.SwitchListener;

import config.AppConfig;

import databinding.FragmentToolsBinding;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import listeners.DemoLongClickListener;
import listeners.DismissClickListener;

import model.AppInfoItem;

import island.overlay.AnimatorStopper;
import island.overlay.MediaPanel;

import app.ui.PermissionHelper;
import app.ui.PrefsStore;

import callback.RefreshListener;

import ads.inhouse.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the single click handler for all clickable rows and the select-all label, and is
 * passed to AppListAdapter, DismissClickListener, RefreshListener and DemoLongClickListener so
 * they can call back into it.
 */
public class ToolsFragment extends Fragment implements View.OnClickListener, SwitchListener {

    public static final int NO_FLAGS = 0;
    /**
     * Holds allApps, visibleApps and selectedApps, which both LoadAppsTask and onToggleChanged
     * read to choose the select-all label.
     */
    public AppListAdapter appAdapter;
    public NavController navController;
    /**
     * Supplies the toggle state, the selected package list, and the demo's Y position, height and
     * camera position.
     */
    public PrefsStore netBlockPrefs;
    public FragmentToolsBinding binding;
    /**
     * Non-null only while the demo windows are attached; removeDemoViews uses it as its guard and
     * resets it to null afterwards.
     */
    public WindowManager wm;
    public View popup;
    public View popupExpand;
    /**
     * Editor on the prefs file named after the app's package; the toggle branch in onClick writes
     * its position and size keys through it.
     */
    public SharedPreferences.Editor editor;

    /**
     * At most one task runs at a time; null means loadApps or searchApps may start a new one, and
     * both onPostExecute and onDestroyView set it back to null.
     */
    public LoadAppsTask loadTask;
    /**
     * Set true in onPreExecute and false when the task finishes or the view is destroyed.
     */
    public boolean isLoading = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_tools, container, false);

        ImageView appIcon1 = (ImageView) requireChildView(root, R.id.appIcon1);
        ImageView appIcon2 = (ImageView) requireChildView(root, R.id.appIcon2);
        ImageView appIcon3 = (ImageView) requireChildView(root, R.id.appIcon3);
        ImageView appIcon4 = (ImageView) requireChildView(root, R.id.appIcon4);
        ImageView appIcon5 = (ImageView) requireChildView(root, R.id.appIcon5);
        ImageView demoDynamicIsland = (ImageView) requireChildView(root, R.id.demo_dynamic_island);
        requireChildView(root, R.id.img_acces_overlay);
        requireChildView(root, R.id.img_notification);
        requireChildView(root, R.id.img_select_apps);
        requireChildView(root, R.id.img_setting);
        RelativeLayout layoutDone = (RelativeLayout) requireChildView(root, R.id.layoutDone);
        requireChildView(root, R.id.ll);
        LinearLayout llNoApps = (LinearLayout) requireChildView(root, R.id.llNoApps);
        requireChildView(root, R.id.mg_next);
        requireChildView(root, R.id.mg_next_billing);
        requireChildView(root, R.id.mg_next_setting);
        requireChildView(root, R.id.mg_next_tools);
        requireChildView(root, R.id.permissionMessage);
        RelativeLayout rlBiiling = (RelativeLayout) requireChildView(root, R.id.rl_biiling);
        RelativeLayout rlMoreTools = (RelativeLayout) requireChildView(root, R.id.rl_more_tools);
        RelativeLayout rlSelectAppsList = (RelativeLayout) requireChildView(root, R.id.rl_select_apps_list);
        RelativeLayout rlSetting = (RelativeLayout) requireChildView(root, R.id.rl_setting);
        RecyclerView rvNetblocker = (RecyclerView) requireChildView(root, R.id.rv_netblocker);
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) requireChildView(root, R.id.swipeRefresh);
        AppCompatCheckBox switchNetBlock = (AppCompatCheckBox) requireChildView(root, R.id.switch_net_block);
        requireChildView(root, R.id.topsideeee);
        requireChildView(root, R.id.tv_letsgo);
        requireChildView(root, R.id.txt_appName);
        TextView txtAppUsage = (TextView) requireChildView(root, R.id.txt_appUsage);
        requireChildView(root, R.id.txt_appname);
        TextView txtSelectDesect = (TextView) requireChildView(root, R.id.txtSelectDesect);

        // The binding is assembled by hand from the views found above, and every later method
        // reaches the views through it, so it must exist before any listener or task touches the
        // UI.
        binding = new FragmentToolsBinding((LinearLayout) root, appIcon1, appIcon2, appIcon3, appIcon4,
                appIcon5, demoDynamicIsland, layoutDone, llNoApps, rlBiiling, rlMoreTools, rlSelectAppsList,
                rlSetting, rvNetblocker, swipeRefresh, switchNetBlock, txtAppUsage, txtSelectDesect);

        // Opens the editor once here so that later toggle clicks write to the same prefs file
        // without reopening it.
        editor = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit();

        // Looks up the controller from the container view, so the fragment has to be inflated
        // inside a navigation host.
        navController = Navigation.findNavController(container);

        netBlockPrefs = new PrefsStore(getContext());

        // The checkbox starts from the stored flag, and onClick keeps the two in step by setting
        // both together.
        binding.switchNetBlock.setChecked(netBlockPrefs.isDynamicIslandEnabled());

        binding.switchNetBlock.setOnClickListener(this);
        binding.rlSetting.setOnClickListener(this);
        binding.rlSelectAppsList.setOnClickListener(this);
        // Only the value "1", compared without regard to case, hides the row, and a hidden row
        // also gets no click listener; any other value leaves it clickable.
        if (AppConfig.billingHidden.equalsIgnoreCase("1")) {
            binding.rlBiiling.setVisibility(View.GONE);
        } else {
            binding.rlBiiling.setOnClickListener(this);
        }
        binding.rlMoreTools.setOnClickListener(this);
        binding.demoDynamicIsland.setOnClickListener(this);
        // The list order decides which packages fill the icon slots, because the first entries are
        // used.
        ArrayList<String> selectedApps = netBlockPrefs.getDownloadPackages();
        // Icon strip: at most five icons. Any apps beyond five are shown as a count, so with 8
        // selected the first five icons appear and txtAppUsage reads "+3".
        if (selectedApps.size() > 0) {
            if (selectedApps.size() > 5) {
                setAppIcon(selectedApps.get(0), binding.appIcon1);
                setAppIcon(selectedApps.get(1), binding.appIcon2);
                setAppIcon(selectedApps.get(2), binding.appIcon3);
                setAppIcon(selectedApps.get(3), binding.appIcon4);
                setAppIcon(selectedApps.get(4), binding.appIcon5);
                binding.txtAppUsage.setText("+" + (selectedApps.size() - 5));
            } else if (selectedApps.size() < 2) {
                // Because the outer check already ensures at least one entry, size < 2 here means
                // exactly one app. Each later branch fills one more icon, and at exactly five all
                // icons show and the count text is hidden.
                setAppIcon(selectedApps.get(0), binding.appIcon1);
                binding.appIcon2.setVisibility(View.GONE);
                binding.appIcon3.setVisibility(View.GONE);
                binding.appIcon4.setVisibility(View.GONE);
                binding.appIcon5.setVisibility(View.GONE);
                binding.txtAppUsage.setVisibility(View.GONE);
            } else if (selectedApps.size() < 3) {
                setAppIcon(selectedApps.get(0), binding.appIcon1);
                setAppIcon(selectedApps.get(1), binding.appIcon2);
                binding.appIcon3.setVisibility(View.GONE);
                binding.appIcon4.setVisibility(View.GONE);
                binding.appIcon5.setVisibility(View.GONE);
                binding.txtAppUsage.setVisibility(View.GONE);
            } else if (selectedApps.size() < 4) {
                setAppIcon(selectedApps.get(0), binding.appIcon1);
                setAppIcon(selectedApps.get(1), binding.appIcon2);
                setAppIcon(selectedApps.get(2), binding.appIcon3);
                binding.appIcon4.setVisibility(View.GONE);
                binding.appIcon5.setVisibility(View.GONE);
                binding.txtAppUsage.setVisibility(View.GONE);
            } else if (selectedApps.size() < 5) {
                setAppIcon(selectedApps.get(0), binding.appIcon1);
                setAppIcon(selectedApps.get(1), binding.appIcon2);
                setAppIcon(selectedApps.get(2), binding.appIcon3);
                setAppIcon(selectedApps.get(3), binding.appIcon4);
                binding.appIcon5.setVisibility(View.GONE);
                binding.txtAppUsage.setVisibility(View.GONE);
            } else {
                setAppIcon(selectedApps.get(0), binding.appIcon1);
                setAppIcon(selectedApps.get(1), binding.appIcon2);
                setAppIcon(selectedApps.get(2), binding.appIcon3);
                setAppIcon(selectedApps.get(3), binding.appIcon4);
                setAppIcon(selectedApps.get(4), binding.appIcon5);
                binding.txtAppUsage.setVisibility(View.GONE);
            }
        } else {
            // With nothing selected, the whole icon strip and the count text are hidden.
            binding.appIcon1.setVisibility(View.GONE);
            binding.appIcon2.setVisibility(View.GONE);
            binding.appIcon3.setVisibility(View.GONE);
            binding.appIcon4.setVisibility(View.GONE);
            binding.appIcon5.setVisibility(View.GONE);
            binding.txtAppUsage.setVisibility(View.GONE);
        }

        isLoading = false;

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        appAdapter = new AppListAdapter(requireContext(), this);
        binding.rvNetblocker.setLayoutManager(layoutManager);
        binding.rvNetblocker.setAdapter(appAdapter);

        binding.layoutDone.setOnClickListener(new DismissClickListener(this));

        // Pull-to-refresh is handed to RefreshListener together with this fragment and the value
        // 4.
        binding.swipeRefresh.setOnRefreshListener(new RefreshListener(this, 4));
        binding.txtSelectDesect.setOnClickListener(this);
        // Starts the first full load with a null query, so the task reads the installed apps
        // rather than filtering the adapter's list.
        loadApps();

        // Both extras must be present, but only click_value selects the action, and values other
        // than the two cases do nothing.
        String click_type = requireActivity().getIntent().getStringExtra("click_type");
        String click_value = requireActivity().getIntent().getStringExtra("click_value");

        if (click_type != null && click_value != null) {
            switch (click_value) {
                case "KEY_DASHBOARD_TUTORIAL":
                    TutorialActivity.launch(requireActivity());
                    break;
                case "KEY_DASHBOARD_SETTINGS":
                    startActivity(new Intent(getContext(), SettingActivity.class));
                    break;
            }
        }
        return root;
    }

    // Finds a child view the layout must contain, failing on the first one that is missing
    private static View requireChildView(View root, int id) {
        View child = AppUtils.findViewInChildren(root, id);
        if (child == null) {
            // The message includes the resource entry name so that a layout missing a required
            // view can be identified from the crash.
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return child;
    }

    /**
     * Starts a filtered load only when no task is running, so a search made during a load is
     * dropped rather than queued.
     */
    public void searchApps(String query) {
        if (loadTask == null) {
            loadTask = new LoadAppsTask(this, query);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A null package is skipped, and a package that can't be found only logs a trace, leaving the
     * ImageView with whatever image it already had.
     */
    public void setAppIcon(String packageName, ImageView appIcon) {

        if (packageName != null) {
            try {
                Drawable appDrawable = getContext().getPackageManager().getApplicationIcon(packageName);
                appIcon.setImageDrawable(appDrawable);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

    }
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids with no matching case are ignored.
        switch (view.getId()) {

            // Logs an event, opens the app picker and then asks AdManager for an interstitial; the
            // settings, billing and more-tools rows follow the same pattern.
            case R.id.rl_select_apps_list:
                AppUtils.logFirebaseEvent(getActivity(), "FireBase_tools_select_more_apps");
                startActivity(new Intent(getContext(), SelectAppsActivity.class));
                AdManager.getInstance().showInterstitial(getActivity());
                break;

            case R.id.rl_setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                AdManager.getInstance().showInterstitial(getActivity());
                break;
            case R.id.rl_biiling:
                AppUtils.logFirebaseEvent(getActivity(), "FireBase_tools_get_pro");
                AdManager.getInstance().showRemoveAdsPrompt(getActivity());
                AdManager.getInstance().showInterstitial(getActivity());
                break;
            case R.id.rl_more_tools:
                AppUtils.logFirebaseEvent(getActivity(), "FireBase_tools_more_tools");
                navController.navigate(R.id.navigation_more_tools);
                AdManager.getInstance().showInterstitial(getActivity());
                break;
            case R.id.switch_net_block:
                // Flips the stored flag and the checkbox together, using commit so the new value
                // is written before the service check below.
                if (netBlockPrefs.isDynamicIslandEnabled()) {
                    binding.switchNetBlock.setChecked(false);
                    netBlockPrefs.editor.putBoolean("key_dynamic_island", false);
                    netBlockPrefs.editor.commit();
                    // Position and size keys are written only when both the service and the
                    // notification listener are active; otherwise the flag still changes, but only
                    // a toast is shown.
                    if (PermissionHelper.isServiceRunning(getContext()) && PermissionHelper.isNotificationListenerEnabled(getContext())) {
                        editor.putBoolean("deletefrombar", false);
                        editor.putBoolean("running", false);
                        editor.putInt("x", 0);
                        editor.putInt("x2", 0);
                        editor.putInt("y", 5);
                        editor.putInt("y2", -220);
                        editor.putInt("width", 919);
                        editor.putInt("width2", 0);
                        editor.putInt("heightclosed", -2222);
                        editor.putInt("heightopen", -2222);
                        editor.apply();
                    } else {
                        Toast.makeText(getContext(), "Enable or restart accessibility service", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    binding.switchNetBlock.setChecked(true);
                    netBlockPrefs.editor.putBoolean("key_dynamic_island", true);
                    netBlockPrefs.editor.commit();
                    // This branch writes the same position keys as the disabling branch and
                    // differs only in width2, heightclosed and heightopen.
                    if (PermissionHelper.isServiceRunning(getContext()) && PermissionHelper.isNotificationListenerEnabled(getContext())) {
                        editor.putBoolean("deletefrombar", false);
                        editor.putBoolean("running", false);
                        editor.putInt("x", 0);
                        editor.putInt("x2", 0);
                        editor.putInt("y", 5);
                        editor.putInt("y2", -220);
                        editor.putInt("width", 919);
                        editor.putInt("width2", 1014);
                        editor.putInt("heightclosed", 113);
                        editor.putInt("heightopen", 563);
                        editor.apply();
                    } else {
                        Toast.makeText(getContext(), "Enable or restart accessibility service", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.demo_dynamic_island:
                try {
                    // Clears any previous demo first, so tapping repeatedly doesn't stack windows.
                    removeDemoViews();
                    wm = (WindowManager) requireActivity().getSystemService(Context.WINDOW_SERVICE);


                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Initialize the views
                    popup = inflater.inflate(R.layout.popup, null);
                    popupExpand = inflater.inflate(R.layout.popup_expand, null);

                    // Set visibility after inflation
                    popup.setVisibility(View.GONE);
                    popupExpand.setVisibility(View.GONE);

                    // The label and the description both show the app name.
                    TextView txtTitle = popup.findViewById(R.id.label);
                    txtTitle.setText(R.string.app_name);
                    TextView txtDescription = popup.findViewById(R.id.description);
                    txtDescription.setText(R.string.app_name);
                    ImageView imageView = popup.findViewById(R.id.icon);
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));

                    // These are the objects held in MediaPanel's fields, not copies, so setting y,
                    // height, width and gravity here changes them for any other user of those
                    // fields.
                    WindowManager.LayoutParams params = MediaPanel.collapsedParams;
                    // Stored values are scaled by scaledDensity and truncated; for example, a
                    // stored Y of 10 at a density of 2.75 gives 27.5, which becomes 27 pixels.
                    params.y = (int) (netBlockPrefs.getYPosition() * getResources().getDisplayMetrics().scaledDensity);

                    WindowManager.LayoutParams params2 = MediaPanel.expandedParams;
                    params2.y = (int) (netBlockPrefs.getYPosition() * getResources().getDisplayMetrics().scaledDensity);

                    params.height = (int) (netBlockPrefs.getYHeight() * getResources().getDisplayMetrics().scaledDensity);
                    // The collapsed width is fixed at 180 scaled units, for example 360 pixels at
                    // a density of 2.0, while the expanded params keep their own width and height.
                    params.width = (int) (180 * getResources().getDisplayMetrics().scaledDensity);

                    System.out.println("ToolsFragment.setDemoDisplay " + params.y + " " + params.height);

                    // Positions 1, 2 and 3 map to start, centre and end along the top; any other
                    // value leaves whatever gravity the shared params already held.
                    switch (netBlockPrefs.getCameraPosition()) {
                        case 1:
                            params.gravity = Gravity.TOP | Gravity.START;
                            params2.gravity = Gravity.TOP | Gravity.START;
                            break;
                        case 3:
                            params.gravity = Gravity.TOP | Gravity.END;
                            params2.gravity = Gravity.TOP | Gravity.END;
                            break;
                        case 2:
                            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                            params2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                            break;
                    }

                    // Add the views to the WindowManager
                    wm.addView(popup, params);
                    // The expanded window is attached but stays GONE, and only the collapsed popup
                    // is made visible by the animation.
                    wm.addView(popupExpand, params2);

                    // Start the animation
                    showDemoPopupAnimation();

                    // A long press on the popup is handled by DemoLongClickListener, which
                    // receives this fragment.
                    popup.setOnLongClickListener(new DemoLongClickListener(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.txtSelectDesect:
                // The label's current text serves as the state: if it reads the select-all string,
                // the click selects everything, and otherwise it clears the selection.
                if (binding.txtSelectDesect.getText().toString().equals(getResources().getString(R.string.selectAll))) {
                    Context ctx = getContext();
                    if (ctx != null) {
                        AppUtils.logFirebaseEvent(ctx, "FireBase_Select_Apps_Select_click");
                    }
                    if (appAdapter != null)
                        appAdapter.selectAll();
                    setDeselectAllLabel();
                } else {
                    Context ctx = getContext();
                    if (ctx != null) {
                        AppUtils.logFirebaseEvent(ctx, "FireBase_Select_Apps_Deselct_click");
                    }
                    if (appAdapter != null)
                        appAdapter.deselectAll();
                    setSelectAllLabel();
                }
                break;
        }
    }

    /**
     * Both label setters use the same colour and OR in the underline flag, keeping any paint flags
     * already set.
     */
    public void setSelectAllLabel() {
        binding.txtSelectDesect.setText(getResources().getString(R.string.selectAll));
        binding.txtSelectDesect.setTextColor(getResources().getColor(R.color.colorAccent));
        binding.txtSelectDesect.setPaintFlags(binding.txtSelectDesect.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void setDeselectAllLabel() {
        binding.txtSelectDesect.setText(getResources().getString(R.string.deSelectAll));
        binding.txtSelectDesect.setTextColor(getResources().getColor(R.color.colorAccent));
        binding.txtSelectDesect.setPaintFlags(binding.txtSelectDesect.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * If removing the first view throws, the catch skips resetting wm, so the next call tries both
     * removals again.
     */
    public void removeDemoViews() {
        try {
            if (wm != null) {
                wm.removeView(popup);
                wm.removeView(popupExpand);
                wm = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the popup, then pulses it between full size and 0.8 scale.
     */
    public void showDemoPopupAnimation() {
        // Show the initial popup view
        popup.setVisibility(View.VISIBLE);

        // Create the animation using PropertyValuesHolder
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.8f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.8f);
        // Each half-cycle takes 800 ms, and the REVERSE mode makes the scale return to 1 before
        // shrinking again, with no limit on repeats.
        ObjectAnimator scalePopUp = ObjectAnimator.ofPropertyValuesHolder(popup, scaleX, scaleY);
        scalePopUp.setDuration(800);
        scalePopUp.setRepeatCount(ObjectAnimator.INFINITE);
        scalePopUp.setRepeatMode(ObjectAnimator.REVERSE);

        // Hide the popup view once the animation ends
        scalePopUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hide the popup view after the animation ends
                popup.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        scalePopUp.start();

        // Stop the animation after 3 seconds
        new Handler().postDelayed(new AnimatorStopper(scalePopUp, 2), 3000);
    }

    /**
     * Static so that it holds the fragment only through a WeakReference; the query decides the
     * source, with null meaning installed apps, empty meaning the adapter's full list, and any
     * other text meaning a label filter.
     */
    public static final class LoadAppsTask extends AsyncTask {
        public WeakReference<ToolsFragment> fragmentRef;
        public String query;
        public ArrayList<String> selected;
        /**
         * Read by the posted lambda when it runs rather than when it is posted, so if the task
         * finishes first, the spinner is not turned back on.
         */
        public boolean isRefresh = true;

        public LoadAppsTask(ToolsFragment fragment, String query) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets the loading flag and resets the selection list on the main thread before the
            // background work starts.
            ToolsFragment fragment = fragmentRef.get();
            fragment.isLoading = true;
            selected = new ArrayList<>();
            SwipeRefreshLayout refreshView = fragment.binding.swipeRefresh;
            refreshView.post(() -> refreshView.setRefreshing(isRefresh));
        }

        @Override
        protected Object doInBackground(Object[] params) {

            List<AppInfoItem> apps = null;
            if (query != null && (query.isEmpty() || query.equals(""))) {
                apps = fragmentRef.get().appAdapter.allApps;
                // Sorts the adapter's own allApps list in place, not a copy.
                Collections.sort(apps);
                selected = fragmentRef.get().netBlockPrefs.getDownloadPackages();
            } else if (query != null && query.length() > 0) {
                List<AppInfoItem> filteredApps = new ArrayList<>();
                for (AppInfoItem app : fragmentRef.get().appAdapter.allApps) {
                    // The match is a case-insensitive substring on the label, so the query "ma"
                    // matches a label such as "Gmail".
                    if (((String) app.label).toLowerCase().contains(query.toLowerCase())) {
                        filteredApps.add(app);
                    }
                }
                Collections.sort(filteredApps);
                selected = fragmentRef.get().netBlockPrefs.getDownloadPackages();
                apps = filteredApps;
            } else {
                // Only a null query reads installed apps from the system; both other branches
                // reuse the list the adapter already holds.
                apps = AppUtils.loadInstalledApps(fragmentRef.get().requireContext());
                Collections.sort(apps);
                selected = fragmentRef.get().netBlockPrefs.getDownloadPackages();
            }
            return apps;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, where the adapter and views can be updated.
            List<AppInfoItem> apps = (List<AppInfoItem>) result;
            if (fragmentRef.get().appAdapter != null) {
                // An empty result shows the no-apps panel and hides both the list and the
                // select-all label.
                if (apps.size() <= 0) {
                    fragmentRef.get().binding.llNoApps.setVisibility(View.VISIBLE);
                    fragmentRef.get().binding.rvNetblocker.setVisibility(View.GONE);
                    fragmentRef.get().binding.txtSelectDesect.setVisibility(View.GONE);
                } else {
                    fragmentRef.get().binding.llNoApps.setVisibility(View.GONE);
                    fragmentRef.get().binding.rvNetblocker.setVisibility(View.VISIBLE);
                    fragmentRef.get().binding.txtSelectDesect.setVisibility(View.VISIBLE);
                }
                // A null query replaces the adapter's data along with the stored selection, while
                // a search only changes which apps are shown.
                if (query == null) {
                    fragmentRef.get().appAdapter.setAppsWithSelection(apps, selected);
                } else {
                    fragmentRef.get().appAdapter.setFilteredApps(apps);
                }
                // Compares the selected apps among those shown with the count of apps shown. With
                // 10 selected and a filter showing 3 unselected apps, the label stays "select all".
                if (countSelected(apps, selected) >= apps.size()) {
                    fragmentRef.get().setDeselectAllLabel();
                } else {
                    fragmentRef.get().setSelectAllLabel();
                }
            }
            if (fragmentRef.get().binding.swipeRefresh != null) {
                isRefresh = false;
                fragmentRef.get().binding.swipeRefresh.setRefreshing(false);
            }
            fragmentRef.get().isLoading = false;
            // Clears the fragment's reference so that the next loadApps or searchApps call can
            // start a new task.
            if (fragmentRef.get().loadTask != null) {
                fragmentRef.get().loadTask.cancel(true);
                fragmentRef.get().loadTask = null;
            }
        }
    }

    /**
     * Uses the same single-task guard as searchApps; a call made while a task is running is
     * ignored.
     */
    public void loadApps() {
        if (loadTask == null) {
            loadTask = new LoadAppsTask(this, null);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroy() {
        removeDemoViews();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        isLoading = false;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onToggleChanged(Boolean result) {
        if (result && binding.layoutDone.getVisibility() == View.GONE) {
            binding.layoutDone.setVisibility(View.VISIBLE);
        }
        if (!result && binding.layoutDone.getVisibility() == View.VISIBLE) {
            binding.layoutDone.setVisibility(View.GONE);
        }
        System.out.println("ToolsFragment.onSBBtnChangeListener " + appAdapter.visibleApps.size()
                        + " " + appAdapter.selectedApps.size() + " " + result);
        // Shows "deselect all" once the selected visible apps reach the visible count. For example,
        // 5 selected of 5 visible shows it, and 4 of 5 shows "select all".
        if (countSelected(appAdapter.visibleApps, appAdapter.selectedApps) >= appAdapter.visibleApps.size()) {
            setDeselectAllLabel();
        } else {
            setSelectAllLabel();
        }
    }

    /** How many of the shown apps are in the selection. */
    static int countSelected(List<AppInfoItem> shown, List<String> selected) {
        // Counts membership by package name; for example, shown [a, b, c] with selected [b, c, x]
        // gives 2, and an empty shown list gives 0, which counts as all selected.
        int count = 0;
        for (AppInfoItem app : shown) {
            if (selected.contains(app.packageName)) count++;
        }
        return count;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

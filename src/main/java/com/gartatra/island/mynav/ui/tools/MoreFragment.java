/*
 * Shows a "more" screen whose rows rate the app, open an about page, send feedback, open a
 * more-apps link or share the app, plus a back icon that goes to the tools destination.
 * onCreateView inflates the layout, checks that each expected view exists, builds the binding from
 * the back icon and the five rows, then makes this fragment their single click listener. onClick
 * switches on the clicked view's id and logs an analytics event before every action except back.
 * The binding exists only between onCreateView and onDestroyView, while the NavController found
 * during setup is kept for later clicks.
 */
package com.gartatra.island.mynav.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.island.appnextg.R;

import engine.app.ui.AboutUsActivity;

import databinding.FragmentMoreBinding;

import config.AdConfig;
import config.AppConfig;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.util.Objects;

import ads.inhouse.AppUtils;

import app.engine.AdManager;
import app.engine.PromptHelper;

public class MoreFragment extends Fragment implements View.OnClickListener {
    /**
     * Null before onCreateView and after onDestroyView; holds the root, the back icon and the five
     * row layouts that setUpViews wires.
     */
    public FragmentMoreBinding binding;
    /**
     * Looked up once in setUpViews and used only by the back icon.
     */
    public NavController navController;
    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public MoreFragment() {
    }

    @Override
    public final void onClick(View v) {
        // The cases match the six views given this listener in setUpViews; an id with no case does
        // nothing.
        switch (v.getId()) {
            case R.id.ic_back:
                navController.navigate(R.id.navigation_tools);
                break;
            case R.id.rl_rateus:
                AppUtils.logFirebaseEvent(getActivity(), "FireBase_more_rate_us");
                new PromptHelper().showRateDialog(true, getActivity());
                break;
            case R.id.rl_about_us:
                AppUtils.logFirebaseEvent(getActivity(), "FireBase_more_about_us");
                Activity activity = getActivity();
                Objects.requireNonNull(AdManager.getInstance());
                // The about screen is started before the interstitial is requested on the same
                // activity.
                new AdConfig(activity);
                activity.startActivity(new Intent(activity, AboutUsActivity.class));
                AdManager.getInstance().showInterstitial(getActivity());

                break;

            case R.id.rl_feedback:
                AppUtils.logFirebaseEvent(getActivity(), "FireBase_more_feedback");
                // Feedback and sharing each use a fresh AppUtils instance, while event logging
                // goes through its static method.
                new AppUtils().sendFeedback(getActivity());
                break;
            case R.id.rl_more_apps:
                AppUtils.logFirebaseEvent(getActivity(), "FireBase_more_more_apps");
                moreApps(getActivity());

                break;


            case R.id.rl_share:
                AppUtils.logFirebaseEvent(getActivity(), "FireBase_more_share_apps");
                new AppUtils().shareApp(getActivity());
                break;
        }
    }

    /**
     * Opens AppConfig.moreAppsUrl with an ACTION_VIEW intent, letting the system choose the
     * handler.
     */
    private void moreApps(Context context) {
        try {
            Uri uri = Uri.parse(AppConfig.moreAppsUrl);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the intent start even when the context passed in is not an activity.
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_more, container, false);
        int id;
        // Every view of the layout must be present, as a generated view binding requires
        missingId:
        {
            // id always holds the last id checked, so on a break it names the first missing view;
            // if img_feedback is absent, ic_back and img_acces_more pass and id stays
            // R.id.img_feedback.
            id = R.id.ic_back;
            ImageView icBack = (ImageView) AppUtils.findViewInChildren(root, id);
            if (icBack == null) {
                break missingId;
            }
            id = R.id.img_acces_more;
            if ((ImageView) AppUtils.findViewInChildren(root, id) == null) {
                break missingId;
            }
            id = R.id.img_feedback;
            if ((ImageView) AppUtils.findViewInChildren(root, id) == null) {
                break missingId;
            }
            id = R.id.img_next_feedback;
            if ((ImageView) AppUtils.findViewInChildren(root, id) == null) {
                break missingId;
            }
            id = R.id.img_next_more;
            if ((ImageView) AppUtils.findViewInChildren(root, id) == null) {
                break missingId;
            }
            id = R.id.img_next_rate_us;
            if ((ImageView) AppUtils.findViewInChildren(root, id) == null) {
                break missingId;
            }
            id = R.id.img_next_share;
            if ((ImageView) AppUtils.findViewInChildren(root, id) == null) {
                break missingId;
            }
            id = R.id.img_rate_us;
            if ((ImageView) AppUtils.findViewInChildren(root, id) == null) {
                break missingId;
            }
            id = R.id.img_share;
            if ((ImageView) AppUtils.findViewInChildren(root, id) == null) {
                break missingId;
            }
            id = R.id.mg_about_us;
            if ((ImageView) AppUtils.findViewInChildren(root, id) == null) {
                break missingId;
            }
            id = R.id.next_aboutus;
            if ((ImageView) AppUtils.findViewInChildren(root, id) == null) {
                break missingId;
            }
            id = R.id.rl;
            if ((RelativeLayout) AppUtils.findViewInChildren(root, id) == null) {
                break missingId;
            }
            id = R.id.rl_about_us;
            // Only the back icon and the five rows are kept in locals; the other lookups are
            // checked for presence alone.
            RelativeLayout rlAboutUs = (RelativeLayout) AppUtils.findViewInChildren(root, id);
            if (rlAboutUs == null) {
                break missingId;
            }
            id = R.id.rl_feedback;
            RelativeLayout rlFeedback = (RelativeLayout) AppUtils.findViewInChildren(root, id);
            if (rlFeedback == null) {
                break missingId;
            }
            id = R.id.rl_more_apps;
            RelativeLayout rlMoreApps = (RelativeLayout) AppUtils.findViewInChildren(root, id);
            if (rlMoreApps == null) {
                break missingId;
            }
            id = R.id.rl_rateus;
            RelativeLayout rlRateus = (RelativeLayout) AppUtils.findViewInChildren(root, id);
            if (rlRateus == null) {
                break missingId;
            }
            id = R.id.rl_share;
            RelativeLayout rlShare = (RelativeLayout) AppUtils.findViewInChildren(root, id);
            if (rlShare == null) {
                break missingId;
            }
            id = R.id.topsideeee;
            if ((LinearLayout) AppUtils.findViewInChildren(root, id) == null) {
                break missingId;
            }
            id = R.id.txt_appName;
            if ((TextView) AppUtils.findViewInChildren(root, id) == null) {
                break missingId;
            }
            // The cast requires the layout's root to be a RelativeLayout, or a ClassCastException
            // is thrown here.
            binding = new FragmentMoreBinding((RelativeLayout) root, icBack, rlAboutUs, rlFeedback,
                    rlMoreApps, rlRateus, rlShare);
            // Runs after binding is assigned, since setUpViews reads its views.
            setUpViews(container);
            return root;
        }
        // getResourceName gives the full package:type/entry name of the missing id.
        String message = "Missing required view with ID: ".concat(root.getResources().getResourceName(id));
        throw new NullPointerException(message);
    }

    private void setUpViews(ViewGroup container) {
        // The container must be inside a navigation host, otherwise findNavController throws
        // IllegalStateException.
        navController = Navigation.findNavController(container);
        binding.rlRateus.setOnClickListener(this);
        binding.rlAboutUs.setOnClickListener(this);
        binding.rlFeedback.setOnClickListener(this);
        binding.rlMoreApps.setOnClickListener(this);
        binding.rlShare.setOnClickListener(this);
        binding.icBack.setOnClickListener(this);
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding drops references to views that no longer exist once the view is
        // destroyed.
        binding = null;
    }

    @Override
    public final void onResume() {
        // Adds nothing beyond the superclass behaviour.
        super.onResume();
    }
}

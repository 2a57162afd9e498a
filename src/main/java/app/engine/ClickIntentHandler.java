/*
 * Performs the action carried by the click_type and click_value extras of the activity's launching
 * intent, but only when both are present. Type "url" opens click_value in a Custom Tab. Type
 * "deeplink" maps click_value to one of six in-app actions: more apps, rating, remove ads,
 * feedback, share or a forced-update dialog. Exceptions in either branch are caught and printed
 * rather than thrown out of this Runnable.
 */
package app.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.island.appnextg.R;

import ads.inhouse.AppUtils;
import ads.inhouse.CancelListener;
import ads.inhouse.UpdateListener;
import config.AppConfig;

public final class ClickIntentHandler implements Runnable {
    public final AdManager owner;
    public final Activity activity;

    public ClickIntentHandler(AdManager owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Intent intent = activity.getIntent();
        String clickType = intent.getStringExtra("click_type");
        String clickValue = intent.getStringExtra("click_value");
        System.out.println("AHandler.callingForMapper " + clickType + " " + clickValue);
        // Without both extras nothing happens. The type is compared case-insensitively, but the
        // deeplink value in the switch below must match exactly, case included.
        if (clickType != null && clickValue != null) {
            try {
                if (clickType.equalsIgnoreCase("url")) {
                    CustomTabsIntent.Builder tabsBuilder = new CustomTabsIntent.Builder();
                    int toolbarColor = ContextCompat.getColor(activity, R.color.colorPrimary);
                    // OR-ing in 0xff000000 sets the alpha byte to fully opaque, so a resource
                    // color 0x00336699 becomes 0xff336699.
                    tabsBuilder.setToolbarColor(toolbarColor | 0xff000000);
                    tabsBuilder.setShareState(CustomTabsIntent.SHARE_STATE_ON);
                    tabsBuilder.build().launchUrl(activity, Uri.parse(clickValue));
                } else if (clickType.equalsIgnoreCase("deeplink")) {
                    // These codes are local to this method: each case sets one code and the nested
                    // checks below pick its branch. An unknown value keeps -1, matches none of the
                    // checks and does nothing.
                    int action = -1;
                    switch (clickValue) {
                        case "gcm_force_appUpdate":
                            action = 5;
                            break;
                        case "gcm_shareapp":
                            action = 4;
                            break;
                        case "gcm_feedback":
                            action = 3;
                            break;
                        case "gcm_rateapp":
                            action = 1;
                            break;
                        case "gcm_removeads":
                            action = 2;
                            break;
                        case "gcm_moreapp":
                            action = 0;
                            break;
                        default:
                            break;
                    }
                    if (action != 0) {
                        if (action != 1) {
                            if (action != 2) {
                                if (action != 3) {
                                    if (action != 4) {
                                        if (action == 5) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                                    .setTitle("New Update is Available").setMessage(AppConfig.updateMessage)
                                                    .setPositiveButton("UPDATE NOW", new UpdateListener(activity))
                                                    .setNegativeButton("LATER", new CancelListener()).setIcon(R.drawable.app_icon)
                                                    .setCancelable(false);
                                            // This later setCancelable(true) overrides the false
                                            // set in the builder chain, so the back key can
                                            // dismiss the dialog.
                                            builder.setCancelable(true);
                                            builder.show();
                                        }
                                    } else {
                                        new AppUtils().shareApp(activity);
                                    }
                                } else {
                                    new AppUtils().sendFeedback(activity);
                                }
                            } else {
                                owner.showRemoveAdsPrompt(activity);
                            }
                        } else {
                            new PromptHelper().showRateDialog(true, activity);
                        }
                    } else {
                        // This inner try keeps a failure to open the more-apps link, such as no
                        // app able to handle it, inside this branch with its own stack trace.
                        try {
                            Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.moreAppsUrl));
                            moreAppsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(moreAppsIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Catches failures from the url and deeplink branches, such as no activity able to
                // open the Custom Tab, and only prints the message.
                System.out.println("AHandler.callingForMapper excep " + e.getMessage());
            }
        }
    }
}

/*
 * Shows the plans from BillingCatalog.INSTANCE in a vertical list and starts a Play Billing flow
 * when a row is tapped. One-time "pro" items are sent as INAPP and every other type as SUBS.
 * Purchase callbacks write plan flags into PurchaseStore and mirror them into static AppConfig
 * fields. Those same AppConfig fields decide in onBillingItemClick whether a later tap may buy
 * again. The plan title saved on click is reused by the success dialog. The back arrow, the
 * continue link and the back key each close through finishWithResult, which hands RESULT_OK and
 * the launching intent back to the caller.
 */
package engine.app.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import billing.ActionListener;
import billing.BillingHelper;
import billing.PurchaseStore;

import listener.PurchaseListener;
import listener.RecyclerViewClickListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.island.appnextg.R;

import response.PurchaseRecord;

import config.AdConfig;
import config.AppConfig;
import config.BillingCatalog;
import config.BillingItem;
import config.InhouseRequest;
import config.ProductHelper;

import island.overlay.PlayPauseListener;

import java.util.ArrayList;
import java.util.List;

import ads.inhouse.AppUtils;

import util.DebugLog;

import app.ads.network.AdRequestManager;
import app.purchase.adapter.PurchaseAdapter;

import receipt.ReceiptHelper;
import analytics.AnalyticsHelper;

/**
 * Shows the list of available billing plans and handles purchase results.
 */
public class BillingListActivity extends Activity implements PurchaseListener, View.OnClickListener, RecyclerViewClickListener {
    /**
     * Static and set in onCreate from getPackageName(); only the package-name checks that pick the
     * purchased-icon visibility read it.
     */
    public static String packageName;
    public TextView continueWithAdsView;
    public Button subsNowButton;
    /**
     * Holds the same list object as BillingCatalog.INSTANCE.items, not a copy; adapter positions
     * passed to onBillingItemClick index straight into it.
     */
    public ArrayList<BillingItem> billingList;
    public PurchaseAdapter billingAdapter;
    public BillingHelper billingHelper;
    public AnalyticsHelper analyticsHelper;

    public TextView descriptionView;
    public ImageView backIcon;
    public ImageView purchasedIcon;
    /**
     * Stays null until a row is tapped; showPurchaseSuccessDialog puts it into the success
     * message.
     */
    public String selectedPlanName;
    /**
     * Keeps the per-plan flags; each AppConfig plan field is refreshed from its getter right after
     * every setter call here.
     */
    public PurchaseStore purchaseStore;

    @Override
    public final void handlePurchases(ArrayList<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            ArrayList<String> skuList = purchase.getSkus();
            // Matching runs per catalog item and not per SKU, so a SKU missing from the catalog
            // sets no flag. It is still reported by the loop below.
            for (BillingItem item : BillingCatalog.INSTANCE.items) {
                switch (item.type) {
                    case "monthly":
                        if (skuList.contains(item.sku)) {
                            purchaseStore.setMonthly(true);
                            // Reading back through the getter keeps the static field equal to what
                            // the store holds, rather than to the literal true.
                            AppConfig.monthly = purchaseStore.getMonthly();
                            showPurchaseSuccessDialog();
                        }
                        break;
                    case "weekly":
                        if (skuList.contains(item.sku)) {
                            purchaseStore.setWeekly(true);
                            AppConfig.weekly = purchaseStore.getWeekly();
                            showPurchaseSuccessDialog();
                        }
                        break;
                    case "quarterly":
                        if (skuList.contains(item.sku)) {
                            purchaseStore.setQuarterly(true);
                            AppConfig.quarterly = purchaseStore.getQuarterly();
                            showPurchaseSuccessDialog();
                        }
                        break;
                    case "halfYear":
                        if (skuList.contains(item.sku)) {
                            purchaseStore.setHalfYear(true);
                            AppConfig.halfYear = purchaseStore.getHalfYear();
                            showPurchaseSuccessDialog();
                        }
                        break;
                    case "yearly":
                        if (skuList.contains(item.sku)) {
                            purchaseStore.setYearly(true);
                            AppConfig.yearly = purchaseStore.getYearly();
                            showPurchaseSuccessDialog();
                        }
                        break;
                    case "pro":
                        if (skuList.contains(item.sku)) {
                            purchaseStore.setPro(true);
                            AppConfig.pro = purchaseStore.getPro();
                            showPurchaseSuccessDialog();
                        }
                        break;
                    default:
                        break;
                }
            }

            // Report every purchased SKU
            ArrayList<String> listSkuTemp = purchase.getSkus();
            // Sends one report per SKU, with productId set to that SKU. The request goes to
            // inappReportUrl only when hasNetworkConnection() is true. Offline, the report is
            // dropped, and nothing in this method queues or retries it.
            for (String i : listSkuTemp) {
                new ProductHelper(this);
                new InhouseRequest();
                new AdConfig(this);
                new AnalyticsHelper(this);
                new ReceiptHelper(this);
                PurchaseRecord record = new PurchaseRecord();

                AdRequestManager adInterface = new AdRequestManager(this, new AppUtils(), 8);
                adInterface.requester.productId = i;
                if (adInterface.hasNetworkConnection())
                    adInterface.requester.requestAd(adInterface.inappReportUrl, record, adInterface.adFormat);
            }
        }

    }

    @Override
    public final void onPurchasesUpdated(List<String> purchases) {
        for (BillingItem item : BillingCatalog.INSTANCE.items) {
            switch (item.type) {
                case "monthly":
                    purchaseStore.setMonthly(false);
                    AppConfig.monthly = purchaseStore.getMonthly();
                    break;
                case "weekly":
                    purchaseStore.setWeekly(false);
                    AppConfig.weekly = purchaseStore.getWeekly();
                    break;
                case "yearly":
                    purchaseStore.setYearly(false);
                    AppConfig.yearly = purchaseStore.getYearly();
                    break;
                case "halfYear":
                    purchaseStore.setHalfYear(false);
                    AppConfig.halfYear = purchaseStore.getHalfYear();
                    break;
                case "quarterly":
                    purchaseStore.setQuarterly(false);
                    AppConfig.quarterly = purchaseStore.getQuarterly();
                    break;
                case "pro":
                    purchaseStore.setPro(false);
                    AppConfig.pro = purchaseStore.getPro();
                    break;
                default:
                    break;
            }
        }

        Log.d("InAppBillingManager", "onPurchasesUpdated: listener ");
    }

    @Override
    public final void onBackPressed() {
        // The result is set before the default back handling finishes the activity, so the caller
        // sees RESULT_OK rather than RESULT_CANCELED.
        finishWithResult();
        super.onBackPressed();
    }

    public final void finishWithResult() {
        // setResult must come before finish(), or the caller would not receive the code and the
        // original intent's extras.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.billing_list_layout);
        packageName = getPackageName();
        if (getIntent() != null) {
            getIntent().getBooleanExtra("isShowBackArrow", false);
        }
        analyticsHelper = new AnalyticsHelper(this);
        // The store and the list are set up before the adapter and BillingHelper, because purchase
        // callbacks and row taps read both.
        purchaseStore = new PurchaseStore(this);
        System.out.println("InAppBillingHandler.setPurchaseData biling mlist " + BillingCatalog.INSTANCE.items);
        billingList = BillingCatalog.INSTANCE.items;
        descriptionView = findViewById(R.id.tv_description);
        backIcon = findViewById(R.id.iv_back);
        purchasedIcon = findViewById(R.id.purchased_billing_icon);
        // The activity is passed for both arguments, so the helper's results come back to this
        // class's purchase callbacks.
        billingHelper = new BillingHelper(this,this);
        subsNowButton = findViewById(R.id.subs_now);
        continueWithAdsView = findViewById(R.id.conti_with_ads);
        // OR-ing the flag adds an underline and keeps every paint flag already set.
        continueWithAdsView.setPaintFlags(continueWithAdsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Names containing "alpha" show the icon, and "alphaapps" is already covered by that test.
        // The listed beta-style names hide it, and any other package keeps the layout's default
        // visibility.
        if (packageName != null && (packageName.contains("alphaapps") || packageName.contains("alpha"))) {
            purchasedIcon.setVisibility(View.VISIBLE);
        } else if (packageName != null && packageName.contains("beta") ||
                packageName.equalsIgnoreCase("com.example.shareall") || packageName.equalsIgnoreCase("app.phone2location") ||
                packageName.equalsIgnoreCase("com.example.fourgspeed") || packageName.equalsIgnoreCase("com.beta.qrscanner")) {
            purchasedIcon.setVisibility(View.GONE);
        }

        // For a pro user the continue link goes INVISIBLE, so it keeps its space, while the
        // subscribe button goes GONE. The back arrow is then the visible way out.
        if (AppConfig.isProUser(this)) {
            continueWithAdsView.setText(getResources().getString(R.string.continuet));
            continueWithAdsView.setVisibility(View.INVISIBLE);
            backIcon.setVisibility(View.VISIBLE);
            subsNowButton.setVisibility(View.GONE);

            if (packageName != null && (packageName.contains("alphaapps") || packageName.contains("alpha") ||
                    packageName.contains("beta") || packageName.equalsIgnoreCase("com.example.shareall")
                    || packageName.equalsIgnoreCase("app.phone2location") ||
                    packageName.equalsIgnoreCase("com.example.fourgspeed") || packageName.equalsIgnoreCase("com.beta.qrscanner")
            )) {
                purchasedIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_pro_icon_purchase));
                purchasedIcon.setVisibility(View.VISIBLE);
            }

        } else {
            continueWithAdsView.setText(getResources().getString(R.string.continue_with_ads));
            continueWithAdsView.setVisibility(View.VISIBLE);
        }
        subsNowButton.setOnClickListener(this);
        continueWithAdsView.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        RecyclerView mRecyclerView = findViewById(R.id.mRecyclerView);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // A null or empty catalog leaves the RecyclerView without an adapter and the description
        // at the layout's default. Otherwise the first item's description is shown, if it has one.
        if (billingList != null && billingList.size() > 0) {
            billingAdapter = new PurchaseAdapter(this, billingList, this);
            mRecyclerView.setAdapter(billingAdapter);
            if (billingAdapter.billingList.get(0).description != null)
                descriptionView.setText(billingAdapter.billingList.get(0).description);
        }
        // The manage-subscriptions title is handled by an ActionListener built with 0. The
        // dialog's "now" button uses the same class with 1.
        findViewById(R.id.tv_manage_title).setOnClickListener(new ActionListener(this, 0));
    }

    @Override
    public final void onBillingItemClick(int position) {
        BillingItem clickedItem = billingList.get(position);
        // Stored before the billing flow starts so the success dialog can name the plan once
        // handlePurchases runs.
        selectedPlanName = clickedItem.title;
        DebugLog.logDebug("Test onViewClicked...." + clickedItem.type, "BillingListActivity");
        switch (clickedItem.type) {
            case "weekly":
                if (!AppConfig.pro && !AppConfig.yearly && !AppConfig.halfYear && !AppConfig.quarterly && !AppConfig.monthly && !AppConfig.weekly)
                    launchPurchaseFlow(clickedItem);
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();

                break;
            case "monthly":
                if (!AppConfig.pro && !AppConfig.yearly && !AppConfig.halfYear && !AppConfig.quarterly && !AppConfig.monthly)
                    launchPurchaseFlow(clickedItem);
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();

                break;
            case "quarterly":
                if (!AppConfig.pro && !AppConfig.yearly && !AppConfig.halfYear && !AppConfig.quarterly)
                    launchPurchaseFlow(clickedItem);
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();

                break;
            case "halfYear":
                if (!AppConfig.pro && !AppConfig.yearly && !AppConfig.halfYear)
                    launchPurchaseFlow(clickedItem);
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                break;
            case "yearly":
                if (!AppConfig.pro && !AppConfig.yearly)
                    launchPurchaseFlow(clickedItem);
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                break;
            case "pro":
                if (!AppConfig.pro)
                    launchPurchaseFlow(clickedItem);
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                break;
            case "free":
                if (!AppConfig.isProUser(this))
                    launchPurchaseFlow(clickedItem);
                else
                    Toast.makeText(this, "You are already a premium member", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Only a type equal to "pro", ignoring case, is bought as a one-time INAPP product. All other
     * types, including "free", go through SUBS. Either way the helper gets a one-element SKU list
     * and false.
     */
    public final void launchPurchaseFlow(BillingItem item) {
        if (item.type.equalsIgnoreCase("pro")) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(item.sku);
            billingHelper.launchPurchase(BillingClient.SkuType.INAPP, list, false);
        } else {
            ArrayList<String> list = new ArrayList<String>();
            list.add(item.sku);
            billingHelper.launchPurchase(BillingClient.SkuType.SUBS, list, false);
        }
    }

    @Override
    public final void onExtraAction(View view, String data) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subs_now:
                Toast.makeText(this, getResources().getString(R.string.tap_on_select_plans), Toast.LENGTH_SHORT).show();
                break;
            case R.id.conti_with_ads:
                finishWithResult();
                break;

            case R.id.iv_back:
                finishWithResult();
                break;
        }
    }

    /**
     * The dialog is not cancelable, so the back key cannot dismiss it; only its two buttons act on
     * it. The title takes the "_appName_3" string from default SharedPreferences, or "" if absent,
     * with every '#' removed, so "#My#App" becomes "MyApp" in bold.
     */
    public final void showPurchaseSuccessDialog() {
        Dialog dialog = new Dialog(this, R.style.BaseTheme);
        if (dialog.getWindow() != null) {
            // A null window is possible, so the transparent background is applied only when one
            // exists.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.purchase_ok);
        TextView title = dialog.findViewById(R.id.tv_header);
        TextView description = dialog.findViewById(R.id.tv_description);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref.edit();
        new AdConfig(this);
        String appname = sharedPref.getString("_appName_3", "");
        if (appname.contains("#")) {
            appname = appname.replace("#", "");
        }
        title.setText(Html.fromHtml("<b>" + appname + "</b>"+ " User,"));
        description.setText(Html.fromHtml("You have been upgraded to <b>" + selectedPlanName + "</b> successfully."));
        LinearLayout laterBtn = dialog.findViewById(R.id.restartLater);
        LinearLayout nowBtn = dialog.findViewById(R.id.restartNow);
        // The "later" row goes to a PlayPauseListener that is given this dialog and 5. The "now"
        // row goes to an ActionListener with 1, so any dismissal or restart happens in those
        // listeners.
        laterBtn.setOnClickListener(new PlayPauseListener(this, dialog, 5));
        nowBtn.setOnClickListener(new ActionListener(this, 1));
        dialog.show();
    }
}

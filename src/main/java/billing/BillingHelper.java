/*
 * Runs a purchase as a chain of asynchronous callbacks on one object. launchPurchase stores the
 * SKU type and list in fields, then either queries details at once or connects first and lets
 * onBillingSetupFinished run the query. onSkuDetailsResponse starts the Play purchase flow, and
 * the client reports the outcome to onPurchasesUpdated, which acknowledges new purchases and
 * passes the result to the PurchaseListener. The later callbacks read the stored skuType and skus,
 * so a second launchPurchase before they arrive replaces what they see.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import listener.PurchaseListener;

/**
 * Buys a plan through the Play billing client: connects, queries the SKU details, launches the
 * purchase flow and hands the bought items (acknowledged) to the listener.
 * Without the Play Store the client never connects, so nothing is bought.
 */
public class BillingHelper implements BillingClientStateListener, SkuDetailsResponseListener, PurchasesUpdatedListener {
    private static final String TAG = "InAppBillingManager";
    public final Activity activity;
    public final PurchaseListener listener;
    public final BillingClient billingClient;
    public String skuType;
    public ArrayList<String> skus = new ArrayList<>();

    public BillingHelper(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Registering this object as the purchases listener routes purchase-flow results into
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /** skuType is BillingClient.SkuType.INAPP or SUBS. */
    public void launchPurchase(String skuType, ArrayList<String> skus, boolean consumable) {
        this.skuType = skuType;
        this.skus = skus;
        if (billingClient.isReady()) {
            querySkuDetails();
        } else {
            // Setup finishes asynchronously; if it does not return OK, only a log line follows and
            // no purchase starts.
            billingClient.startConnection(this);
        }
    }

    public void querySkuDetails() {
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build(), this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        Log.d(TAG, "onBillingSetupFinished: " + result.getResponseCode() + " " + result.getDebugMessage());
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuDetails();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing reconnects here; a later launchPurchase starts a new connection when the client
        // is not ready.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
            Log.d(TAG, "onSkuDetailsResponse: no details for " + skus);
            return;
        }
        // Only the first detail is bought: with skus [a, b] and both returned, just details.get(0)
        // reaches the flow.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Failures, cancellations and empty results all report the requested skus through
        // onPurchasesUpdated instead of handlePurchases.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            listener.onPurchasesUpdated(skus);
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (!purchase.isAcknowledged()) {
                // Acknowledgement runs in the background and its result is only logged, so
                // handlePurchases below is called before it completes.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        r -> Log.d(TAG, "acknowledged: " + r.getResponseCode()));
            }
        }
        // The copy holds every returned purchase, including pending ones skipped above.
        listener.handlePurchases(new ArrayList<>(purchases));
    }
}

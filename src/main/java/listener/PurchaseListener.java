package listener;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/** What BillingHelper reports back to the billing screen. */
public interface PurchaseListener {

    /** Purchases the billing client returned as bought (already acknowledged). */
    void handlePurchases(ArrayList<Purchase> purchases);

    /** A cancelled, failed or empty purchase result for the SKUs that were asked for. */
    void onPurchasesUpdated(List<String> skus);
}

package response;

/**
 * Body of the in-app purchase report (kind 8, inappReportUrl). The sender adds the bought SKU
 * (its productId) to it.
 */
public class PurchaseRecord {
}

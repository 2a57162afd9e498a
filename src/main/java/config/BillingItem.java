package config;

/** One billing plan of the ads response; type is pro, free, weekly, monthly, quarterly, halfYear or yearly. */
public final class BillingItem {
    public String type, sku, title, description, price, image;
}

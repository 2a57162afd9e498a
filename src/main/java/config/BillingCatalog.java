package config;

import java.util.ArrayList;

/** The billing plans of the last ads response. */
public final class BillingCatalog {
    public static final BillingCatalog INSTANCE = new BillingCatalog();
    public final ArrayList<BillingItem> items = new ArrayList<>();
}

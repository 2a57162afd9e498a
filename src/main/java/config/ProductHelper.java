/*
 * Holds no state; constructing it with a Context performs no work.
 */
package config;

import android.content.Context;

public final class ProductHelper {
    public ProductHelper(Context context) {
    }
}

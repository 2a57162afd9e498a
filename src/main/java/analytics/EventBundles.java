package analytics;

import android.os.Bundle;

/** Parameter bundles for analytics events. */
public final class EventBundles {

    /**
     * Returns a new Bundle with one string entry, key mapped to value.
     */
    public static Bundle create(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}

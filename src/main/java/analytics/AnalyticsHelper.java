/*
 * Holds the FirebaseAnalytics instance obtained once for the given context, exposed as a public
 * final field.
 */
package analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/** The billing screen's analytics handle. */
public class AnalyticsHelper {
    public final FirebaseAnalytics analytics;

    public AnalyticsHelper(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }
}

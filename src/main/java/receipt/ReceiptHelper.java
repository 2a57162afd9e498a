package receipt;

import android.content.Context;

/** Purchase receipt helper; the billing screen only creates it. */
public class ReceiptHelper {
    public final Context context;

    public ReceiptHelper(Context context) {
        this.context = context;
    }
}

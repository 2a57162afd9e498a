package listener;

import android.view.View;

/** Clicks on the rows of the billing list. */
public interface RecyclerViewClickListener {

    void onBillingItemClick(int position);

    void onExtraAction(View view, String data);
}

package app.purchase.adapter;

import android.view.View;

/** A purchase row's click: hands the row's position to the adapter's listener. */
public final class ItemClickListener implements View.OnClickListener {
    public final PurchaseAdapter adapter;
    public final int position;

    public ItemClickListener(PurchaseAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.getRecyclerViewClickListener().onBillingItemClick(position);
    }
}

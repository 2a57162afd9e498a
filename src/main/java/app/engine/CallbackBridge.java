package app.engine;

import callback.RefreshListener;
import listener.DismissListener;

/**
 * Forwards dismiss events to a RefreshListener, if one was given.
 */
public final class CallbackBridge implements DismissListener {
    public final RefreshListener callback;

    public CallbackBridge(RefreshListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss() {
        // A null callback makes a dismiss do nothing; otherwise each dismiss triggers one refresh.
        RefreshListener target = callback;
        if (target != null) {
            target.onRefresh();
        }
    }
}

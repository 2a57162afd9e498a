package listener;

/** Runs once an ad flow is over (shown and closed, or nothing shown). */
public interface ShowAdCallback {
    void onRefresh();
}

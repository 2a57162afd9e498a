package callback;

/**
 * Told by AppListAdapter when the app selection changes (true) or is saved (false).
 */
public interface SwitchListener {
    void onToggleChanged(Boolean result);
}

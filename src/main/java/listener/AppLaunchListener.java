package listener;

/** The main screen's launch flow, run once the update check has answered. */
public interface AppLaunchListener {
    void handleLaunch();
}

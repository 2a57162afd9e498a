package island.overlay;

/** Shows the plain notification pill that HPDisplay has just filled (viewState 2). */
public final class DelayedShowTask implements Runnable {
    public final NotificationHandler notificationHandler;

    public DelayedShowTask(NotificationHandler notificationHandler) {
        this.notificationHandler = notificationHandler;
    }

    @Override
    public void run() {
        notificationHandler.panel.showOverlay();
    }
}

package island.overlay;

import android.view.View;

import com.gartatra.island.HPDisplay;

/**
 * Hides one of HPDisplay's windows after a removal. Kind 0 is the music pair (its progress updates
 * stop too), 1 the plain notification pair, 2 the call pair and 3 the charging view.
 */
public final class DelayedHideTask implements Runnable {
    public final HPDisplay display;
    public final int kind;

    public DelayedHideTask(HPDisplay display, int kind) {
        this.display = display;
        this.kind = kind;
    }

    @Override
    public void run() {
        View collapsed;
        View expanded = null;
        switch (kind) {
            case 0:
                collapsed = display.musicPopupView;
                expanded = display.musicExpandView;
                MediaPanel panel = display.notificationHandler.panel;
                panel.handler.removeCallbacks(panel.progressUpdater);
                break;
            case 1:
                collapsed = display.popupView;
                expanded = display.popupExpandView;
                break;
            case 2:
                collapsed = display.callPopupView;
                expanded = display.callExpandView;
                break;
            default:
                collapsed = display.chargingView;
                break;
        }
        if (collapsed != null) {
            collapsed.setVisibility(View.GONE);
        }
        if (expanded != null) {
            expanded.setVisibility(View.GONE);
        }
    }
}

package island.overlay;

import android.app.PendingIntent;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.gartatra.island.HPDisplay;
import com.island.appnextg.R;

/** Handles the plain notification pair the way MediaPanel's own listeners handle the music and call pairs. */
public final class PopupController {
    public final HPDisplay display;
    public final View popupView;
    public final View popupExpandView;

    public PopupController(HPDisplay display, View popupView, View popupExpandView) {
        this.display = display;
        this.popupView = popupView;
        this.popupExpandView = popupExpandView;
    }

    /** Opens the notification: its content intent, else the app. */
    public final void open() {
        MediaPanel panel = display.notificationHandler.panel;
        if (panel.contentIntent != null) {
            try {
                panel.contentIntent.send();
                return;
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        panel.launchApp(display, panel.packageName);
    }

    /** Slides the pill out, shows the expanded view, and brings the pill back after hideDelay. */
    public final void expand() {
        popupView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_out_down_bottom));
        new Handler().postDelayed(() -> {
            popupView.setVisibility(View.GONE);
            popupExpandView.setVisibility(View.VISIBLE);
            popupExpandView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_in_up_bottom));
        }, 400L);
        new Handler().postDelayed(this::showCollapsed, MediaPanel.hideDelay);
    }

    public final void collapse() {
        popupExpandView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_out_down_bottom));
        new Handler().postDelayed(this::showCollapsed, 400L);
    }

    public final void showCollapsed() {
        popupView.setVisibility(View.VISIBLE);
        popupExpandView.setVisibility(View.GONE);
        popupView.startAnimation(AnimationUtils.loadAnimation(display, R.anim.slide_in_up_bottom));
    }
}

package island.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.gartatra.island.HPDisplay;
import com.island.appnextg.R;

import app.ui.PermissionHelper;

/**
 * Holds what HPDisplay needs to fill its windows: the service as context, the user's options, the
 * panel the notification windows are filled through, and the charging receiver.
 */
public final class NotificationHandler {
    public final Context context;
    public final PermissionHelper options;
    public final MediaPanel panel;

    /** Power connected shows the charging view with the battery level; disconnected hides it. */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HPDisplay display = (HPDisplay) NotificationHandler.this.context;
            if (display.chargingView == null || display.config == null || !display.config.isDynamicIslandEnabled()) {
                return;
            }
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                int level = ((BatteryManager) display.getSystemService(Context.BATTERY_SERVICE))
                        .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                panel.title = display.getString(R.string.island_charging);
                panel.description = level + "%";
                panel.albumArt = display.getResources().getDrawable(R.drawable.island_charging_icon);
                panel.viewState = 2;
            } else {
                panel.viewState = 1;
            }
            panel.showMinimal();
        }
    };

    public NotificationHandler(HPDisplay service) {
        this.context = service;
        this.options = new PermissionHelper(service);
        this.panel = new MediaPanel(service);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        service.registerReceiver(receiver, filter);
    }
}

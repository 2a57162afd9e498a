package callbacks;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.gartatra.island.activity.NewMainActivity;
import com.island.appnextg.R;

/** Back on Tools works the drawer and the exit flow; on every other screen it first goes to Tools. */
public final class DestinationListener implements NavController.OnDestinationChangedListener {
    public final NewMainActivity activity;

    public DestinationListener(NewMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        activity.setDrawerActive(destination.getId() == R.id.navigation_tools);
    }
}

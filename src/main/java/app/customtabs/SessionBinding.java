package app.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.support.customtabs.ICustomTabsService;

/** The session handed over on connect: the service and its component, plus the application context. */
public class SessionBinding extends ServiceSession {
    public final Context applicationContext;

    public SessionBinding(ICustomTabsService session, ComponentName componentName, Context applicationContext) {
        super(session, componentName);
        this.applicationContext = applicationContext;
    }
}

/*
 * Holds a Custom Tabs service interface together with the component name it was connected under,
 * both fixed at construction.
 */
package app.customtabs;

import android.content.ComponentName;
import android.support.customtabs.ICustomTabsService;

public class ServiceSession {
    public final ICustomTabsService session;
    public final ComponentName componentName;

    public ServiceSession(ICustomTabsService session, ComponentName componentName) {
        this.session = session;
        this.componentName = componentName;
    }
}

/*
 * Base service connection that wraps the binder of a connected Custom Tabs service, with its
 * component name and the stored application context, into a session object. It then passes that
 * session to a subclass hook. setApplicationContext must be called before the service connects, or
 * onServiceConnected throws IllegalStateException.
 */
package app.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.customtabs.ICustomTabsService;

public abstract class CustomTabsServiceConnection implements ServiceConnection {
    private Context mApplicationContext;

    /**
     * Subclasses receive the wrapped session here; it is called only from onServiceConnected.
     */
    public abstract void onCustomTabsServiceConnected(ComponentName name, ServiceSession session);

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        if(this.mApplicationContext == null) {
            throw new IllegalStateException("Custom Tabs Service connected before an applicationcontext has been provided.");
        } else {
            this.onCustomTabsServiceConnected(name, new SessionBinding(ICustomTabsService.Stub.asInterface(binder), name, this.mApplicationContext));
        }
    }

    public Context getApplicationContext() {
        return this.mApplicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.mApplicationContext = applicationContext;
    }
}

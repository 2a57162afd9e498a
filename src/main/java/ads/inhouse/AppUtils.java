/*
 * Groups unrelated static helpers: view lookup and reflective visibility changes, install-referrer
 * logging, Kotlin collection and coroutine-result helpers, analytics logging, share and feedback
 * intents, and a scan of user-installed apps that is written to shared preferences. Shared static
 * state is the installedApps list, replaced by each scan, and the cached mViewFlags field with its
 * fetched flag. A lazily created instance also acts as an ad listener whose callbacks only print
 * to standard output.
 */
package ads.inhouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import analytics.EventBundles;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistryOwner;
import model.AppInfoItem;
import app.ads.network.AdListener;
import app.ui.PrefsStore;
import kotlinx.coroutines.internal.Symbol;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.island.appnextg.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CompletedWithCancellation;

public class AppUtils implements AdListener {
    public static AppUtils instance;
    /**
     * Replaced with a new list on every loadInstalledApps call; callers get a copy, not this list.
     */
    public static ArrayList installedApps;
    public static Field viewFlagsField;
    /**
     * Set after the first lookup attempt even when it failed, so the reflective lookup runs at
     * most once and a null field turns setViewVisibility into a no-op.
     */
    public static boolean viewFlagsFetched;
    public static final int[] ACTION_TARGET_ATTRS = {android.R.attr.name, R.attr.action, R.attr.data,
            R.attr.dataPattern, R.attr.targetPackage};
    public static final int[] NAV_GRAPH_ATTRS = {R.attr.navGraph};
    public static final int[] GRAPH_ATTRS = {R.attr.graph};
    public static final int[] NAME_ATTRS = {android.R.attr.name};
    public static final int[] NAME_ONLY_ATTRS = {android.R.attr.name};
    public static final int[] DEFAULT_NAV_HOST_ATTRS = {R.attr.defaultNavHost};
    public static final Symbol NULL_TOKEN = new Symbol("NULL");
    public static final int[] MP_CV_ATTRS = {R.attr.mp_cv_border_color, R.attr.mp_cv_border_width,
            R.attr.mp_cv_color, R.attr.mp_cv_shape};
    public static final int[] CIRCLE_IMAGE_VIEW_ATTRS = {R.attr.civ_border_color, R.attr.civ_border_overlay,
            R.attr.civ_border_width, R.attr.civ_circle_background_color};
    public static final int[] ELEVATION_ATTRS = {R.attr.elevation};
    public static final int[] NAME_ID_TAG_ATTRS = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};
    public static final int[] NAME_TAG_ATTRS = {android.R.attr.name, android.R.attr.tag};

    /**
     * Writes the simple class name, an opening brace and the identity hash in hex, e.g.
     * "Foo{1b6d3586"; no closing brace is added here, and null writes just "null".
     */
    public static void appendObjectInfo(Object object, StringBuilder stringBuilder) {
        if (object == null) {
            stringBuilder.append("null");
        } else {
            String str = object.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the binary name after its last dot
            // is used, e.g. "a.b.Outer$1" gives "Outer$1".
            if (str.length() <= 0) {
                String name = object.getClass().getName();
                int indexOf = name.lastIndexOf('.');
                if (indexOf > 0) {
                    name = name.substring(indexOf + 1);
                }
                str = name;
            }
            stringBuilder.append(str);
            stringBuilder.append('{');
            stringBuilder.append(Integer.toHexString(System.identityHashCode(object)));
        }
    }

    /**
     * Equal chars match at once; otherwise only with ignoreCase, comparing uppercase forms and
     * then the lowercase of those, e.g. 'a' and 'A' both uppercase to 'A' and match.
     */
    public static final boolean charsEqual(char first, char second, boolean ignoreCase) {
        if (first != second) {
            if (!ignoreCase) {
                return false;
            }
            char upperFirst = Character.toUpperCase(first);
            char upperSecond = Character.toUpperCase(second);
            if (upperFirst != upperSecond && Character.toLowerCase(upperFirst) != Character.toLowerCase(upperSecond)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Searches each direct child's subtree in child order and returns the first match; the view
     * itself is never checked, and a non-ViewGroup gives null.
     */
    public static View findViewInChildren(View view, int id) {
        View found;
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            found = viewGroup.getChildAt(index).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Level 2 is Log.VERBOSE and 5 below is Log.WARN; each message is logged only when the
     * InstallReferrerClient tag is enabled at that level.
     */
    public static void logReferrerVerbose(String message) {
        if (Log.isLoggable("InstallReferrerClient", 2)) {
            Log.v("InstallReferrerClient", message);
        }
    }

    public static void logReferrerWarning(String message) {
        if (Log.isLoggable("InstallReferrerClient", 5)) {
            Log.w("InstallReferrerClient", message);
        }
    }

    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * locked check keeps two racing threads from each creating one.
     */
    public static AppUtils getInstance() {
        if (instance == null) {
            synchronized (AppUtils.class) {
                if (instance == null) {
                    instance = new AppUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the visibility straight into View's private mViewFlags by reflection instead of
     * calling setVisibility; the field is looked up once and cached in static state.
     */
    public void setViewVisibility(View view, int visibility) {
        if (!viewFlagsFetched) {
            try {
                Field declaredField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField = declaredField;
                declaredField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
            }
            viewFlagsFetched = true;
        }
        Field field = viewFlagsField;
        // If the lookup failed, the call does nothing.
        if (field != null) {
            try {
                // -13 is ~0xC, so the mask clears bits 2 and 3 before the visibility is ORed in,
                // e.g. flags 0x1C with visibility 0 gives 0x10.
                int flags = field.getInt(view);
                // Replace the visibility bits (mask 0xC) of the view's flags.
                viewFlagsField.setInt(view, visibility | (flags & -13));
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Collects apps with neither system flag into AppInfoItem entries, loading each icon and label
     * from PackageManager, then records their package names in preferences and returns a copy of
     * the new list.
     */
    public static List loadInstalledApps(Context context) {
        PrefsStore prefsStore = new PrefsStore(context);
        ArrayList<String> packageNames = new ArrayList<>();
        installedApps = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(0)) {
            int flags = applicationInfo.flags;
            // Skip system and updated system apps.
            if ((flags & 128) == 0 && (flags & 1) == 0) {
                AppInfoItem appItem = new AppInfoItem();
                appItem.packageName = applicationInfo.packageName;
                appItem.icon = packageManager.getApplicationIcon(applicationInfo);
                appItem.label = packageManager.getApplicationLabel(applicationInfo).toString();
                packageNames.add(applicationInfo.packageName);
                installedApps.add(appItem);
            }
        }
        ArrayList downloads = new ArrayList();
        // -1 when no count was saved. A saved count n reads val_download0 to val_download(n-1),
        // and the count then becomes the number of values read, which equals n.
        int downloadCount = prefsStore.prefs.getInt("key_down_app", -1);
        Log.d("Rule", "Test getPackages111..." + downloadCount);
        // Trace: an absent key or any negative saved count leaves -1 and triggers
        // setDownloadPackages below; a saved 0 or 3 skips that call.
        if (downloadCount <= -1) {
            downloadCount = -1;
        } else {
            for (int index = 0; index < downloadCount; index++) {
                downloads.add(prefsStore.prefs.getString("val_download" + index, null));
            }
            Log.d("Rule", "Test getPackages222..." + downloadCount + "  " + downloads.size());
            downloadCount = downloads.size();
        }
        if (downloadCount <= -1) {
            prefsStore.setDownloadPackages(packageNames);
        }
        // The found package names are rewritten on each call as val_download_list0 onward, with
        // their count in key_down_all_apps; keys past a smaller new count are not removed.
        for (int index = 0; index < packageNames.size(); index++) {
            prefsStore.editor.putString("val_download_list" + index, packageNames.get(index));
        }
        prefsStore.editor.putInt("key_down_all_apps", packageNames.size());
        // commit writes synchronously on this thread before returning.
        prefsStore.editor.commit();
        return new ArrayList(installedApps);
    }

    /**
     * Both listener callbacks only print to standard output and ignore the code.
     */
    @Override
    public void onAdError(String message, int code) {
        System.out.println("response INApp Failed  " + message);
    }

    @Override 
    public void onAdLoaded(Object response, int code) {
        System.out.println("response INApp ok " + response);
    }

    /**
     * Skips the self case because Throwable.addSuppressed throws IllegalArgumentException when
     * given the same throwable.
     */
    public static final void addSuppressedException(Throwable throwable, Throwable exception) {
        if (throwable != exception) {
            throwable.addSuppressed(exception);
        }
    }

    /**
     * An empty list gives Kotlin's shared empty list. A single element gives an immutable singleton. Any
     * larger list is returned as the same instance.
     */
    public static final List singleOrEmpty(List<?> list) {
        int size = list.size();
        if (size == 0) {
            return CollectionsKt.emptyList();
        }
        if (size != 1) {
            return list;
        }
        return singletonListOf(list.get(0));
    }

    public static final Object unwrapResult(Object state) {
        // A CompletedExceptionally state becomes a failure built from its cause. Anything else passes
        // through unchanged.
        return state instanceof CompletedExceptionally ? ResultKt.createFailure(((CompletedExceptionally) state).cause) : state;
    }

    /**
     * A result that is no Result.Failure is returned as is, or paired with the callback in a
     * CompletedWithCancellation when one is given. A failure's exception is wrapped in CompletedExceptionally.
     */
    public static final Object wrapResult(Object result, Function1 callback) {
        // Any value that is not a Result.Failure counts as success, including null.
        Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (error == null) {
            if (callback != null) {
                return new CompletedWithCancellation(result, callback);
            }
            return result;
        }
        return new CompletedExceptionally(error, false);
    }

    /**
     * True only when every bit of source is set in the event's source, so a combined mask needs
     * all of its bits.
     */
    public static boolean isFromSource(MotionEvent motionEvent, int source) {
        return (motionEvent.getSource() & source) == source;
    }

    public static final void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    /**
     * An empty list gives -1; size 3 gives 2.
     */
    public static final int lastIndex(List<?> list) {
        return list.size() - 1;
    }

    public static final List listOf(Object... elements) {
        // Arrays.asList is fixed-size and backed by the varargs array. Zero arguments give
        // Kotlin's shared empty list instead.
        return elements.length > 0 ? Arrays.asList(elements) : CollectionsKt.emptyList();
    }

    /**
     * Immutable list of exactly one element; null is allowed as that element.
     */
    public static final List singletonListOf(Object element) {
        List singletonList = Collections.singletonList(element);
        return singletonList;
    }

    /**
     * Returns the radix unchanged when it is 2 to 36 inclusive; 1 or 37 throws with a message
     * naming the range 2..36.
     */
    public static final int checkRadix(int radix) {
        if (!(2 <= radix && radix < 37)) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range " + new IntRange(2, 36));
        }
        return radix;
    }

    /**
     * throw null raises a NullPointerException, so this never returns a Continuation despite its
     * type.
     */
    public static final Continuation throwNullReceiver() {
        throw null;
    }

    /**
     * The event is logged under the AN_FIREBASE_ prefix, e.g. "open" becomes "AN_FIREBASE_open",
     * while the bundle is built from the unprefixed name passed twice.
     */
    public static final void logFirebaseEvent(Context context, String eventName) {
        String fullEventName = "AN_FIREBASE_" + eventName;
        Bundle bundle = EventBundles.create(eventName, eventName);
        FirebaseAnalytics.getInstance(context).logEvent(fullEventName, bundle);
    }

    /**
     * This and the next method store an owner as a view tag under a fixed id, replacing any
     * earlier tag under that id.
     */
    public static void setViewModelStoreOwner(View view, ViewModelStoreOwner owner) {
        view.setTag(R.id.view_tree_view_model_store_owner, owner);
    }

    public static void setSavedStateRegistryOwner(View view, SavedStateRegistryOwner owner) {
        view.setTag(R.id.view_tree_saved_state_registry_owner, owner);
    }

    /** The config strings' numbers; 0 when the text is not a number. */
    public static int toInt(String value) {
        try {
            // Trimmed first, so " 42 " gives 42; null input throws NullPointerException, a
            // RuntimeException, and so also gives 0, as does an overflow such as "3000000000".
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Only Wi-Fi and mobile count as connected, as in AdRequestManager.hasNetworkConnection. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Shares a plain-text Play Store link built from this package name, through a chooser titled
     * with the app name.
     */
    public void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    public void sendFeedback(Context context) {
        // The mailto: URI carries no address, so email apps answer and the user fills in the
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + context.getString(R.string.app_name) + " (" + context.getPackageName() + ")");
        Intent chooser = Intent.createChooser(intent, "Send feedback");
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity keeps the chooser in its own task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}

/*
 * Sends each message to Android's Log at debug level, under the fixed AHandler tag or a tag the
 * caller passes.
 */
package util;

import android.util.Log;

/** The app's one logger. */
public final class DebugLog {

    public static void log(String msg) {
        Log.d("AHandler", msg);
    }

    public static void logMessage(StringBuilder sb, String msg, String tag) {
        Log.d(tag, sb.append(msg).toString());
    }

    public static void logDebug(String msg, String tag) {
        Log.d(tag, msg);
    }
}

/*
 * Static helpers that read device and app details as strings: version code, OS release, model,
 * country code and today's date.
 */
package device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The device details the engine registers and builds its push topics from. */
public final class DeviceInfo {

    /** The installed versionCode. */
    public static String getAppVersion(Context context) {
        try {
            // The int versionCode becomes its decimal string; if the package is not found, the
            // result is "0".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /** The mobile network's country, else the locale's. */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // If the telephony service is missing or reports an empty network country, the default
        // locale's country is used instead.
        String country = tm != null ? tm.getNetworkCountryIso() : null;
        if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
        // Upper-cased with the English locale so the device language cannot change the letters,
        // e.g. "us" becomes "US".
        return country.toUpperCase(Locale.ENGLISH);
    }

    /** Today as dd-MMM-yyyy. */
    public static String getDateString() {
        // The English locale keeps the three-letter month name the same whatever the device
        // language.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
    }
}

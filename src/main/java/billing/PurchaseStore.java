/*
 * Persists one boolean per plan in the default SharedPreferences, each plan under its own fixed
 * key, through a shared private get and set pair.
 */
package billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Keeps each purchased plan flag in the default preferences. */
public final class PurchaseStore {

    public final SharedPreferences prefs;

    public PurchaseStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private boolean get(String key) {
        // An absent key reads as false, so before any set call every plan reports not purchased.
        return prefs.getBoolean(key, false);
    }

    private void set(String key, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean getPro() { return get("plan_pro"); }
    public void setPro(boolean value) { set("plan_pro", value); }
    public boolean getWeekly() { return get("plan_weekly"); }
    public void setWeekly(boolean value) { set("plan_weekly", value); }
    public boolean getMonthly() { return get("plan_monthly"); }
    public void setMonthly(boolean value) { set("plan_monthly", value); }
    public boolean getQuarterly() { return get("plan_quarterly"); }
    public void setQuarterly(boolean value) { set("plan_quarterly", value); }
    public boolean getHalfYear() { return get("plan_half_year"); }
    public void setHalfYear(boolean value) { set("plan_half_year", value); }
    public boolean getYearly() { return get("plan_yearly"); }
    public void setYearly(boolean value) { set("plan_yearly", value); }
}

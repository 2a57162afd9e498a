package config;

import android.content.Context;

import java.util.ArrayList;

import billing.PurchaseStore;

/**
 * The engine's settings as the last ads response gave them (InhouseRequest.handleAdsResponse fills
 * them), and the purchased plans (loadPlans reads them from PurchaseStore).
 */
public final class AppConfig {

    public static boolean pro, weekly, monthly, quarterly, halfYear, yearly;

    public static String rateAppUrl, moreAppsUrl, updateMessage, updateType, latestVersion, exitType;
    /** "1" hides the billing row; shown until the ads response says otherwise. */
    public static String billingHidden = "0";
    public static String cpStartRepeatCount, cpExitRepeatCount, rateRepeatCount, removeAdsRepeatCount;
    /** The launch screen's full-ad rules, and the main screen's launch full-ad rules. */
    public static String launchRepeatInterval, fullAdInterval;
    public static ArrayList<AdItem> launchNonRepeatAds = new ArrayList<>();
    public static ArrayList<LaunchAdRule> launchAdRules = new ArrayList<>();
    public static ArrayList<LaunchPrompt> launchPrompts = new ArrayList<>();
    public static ArrayList<String> bannerAdList = new ArrayList<>();
    public static ArrayList<String> fullAdList = new ArrayList<>();

    /** Launch counts at which the rate, cross-promotion and remove-ads prompts show. */
    public static final class LaunchPrompt {
        public String rate, cpStart, cpExit, removeAds;
    }

    /** Any purchased plan makes the user premium: no ads and no prompts. */
    public static boolean isProUser(Context context) {
        return pro || weekly || monthly || quarterly || halfYear || yearly;
    }

    public static void loadPlans(Context context) {
        PurchaseStore store = new PurchaseStore(context);
        pro = store.getPro();
        weekly = store.getWeekly();
        monthly = store.getMonthly();
        quarterly = store.getQuarterly();
        halfYear = store.getHalfYear();
        yearly = store.getYearly();
    }
}

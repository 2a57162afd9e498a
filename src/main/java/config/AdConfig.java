package config;

import android.content.Context;
import android.preference.PreferenceManager;

import com.island.appnextg.R;

import java.io.InputStream;
import java.util.Scanner;

/** The engine's constants, the launch count and the built-in ads response. */
public final class AdConfig {

    public static final int engineVersion = 6;
    public static int launchCount;

    public final Context context;

    public AdConfig(Context context) {
        this.context = context;
    }

    /** Counts this launch and keeps the count across starts. */
    public static void countLaunch(Context context) {
        launchCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("_launch_count_3", 0) + 1;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("_launch_count_3", launchCount).commit();
    }

    /** The ads response shipped with the app, used until the engine has answered once. */
    public String getDefaultResponse() {
        try (InputStream in = context.getResources().openRawResource(R.raw.default_ads_response)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return "{}";
        }
    }
}

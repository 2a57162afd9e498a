/*
 * Gives typed access to the default shared preferences: three integer settings with defaults 2, 5
 * and 40, a dynamic island flag that defaults to true, and a list of download package names. The
 * list is stored as a count under key_down_app plus one string per index under val_download0,
 * val_download1 and so on. All setters share the single editor created in the constructor.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

public final class PrefsStore {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PrefsStore(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is reused for every write, so pending puts from one setter go out with the
        // next apply or commit.
        this.editor = this.prefs.edit();
    }

    public final int getCameraPosition() {
        return this.prefs.getInt("CAM_POS", 2);
    }

    public final void setCameraPosition(int camPos) {
        this.editor.putInt("CAM_POS", camPos).apply();
    }

    public final int getYPosition() {
        return this.prefs.getInt("Y_POS", 5);
    }

    public final void setYPosition(int yPos) {
        this.editor.putInt("Y_POS", yPos).apply();
    }

    public final int getYHeight() {
        return this.prefs.getInt("Y_HEIGHT", 40);
    }

    public final void setYHeight(int yHeight) {
        this.editor.putInt("Y_HEIGHT", yHeight).apply();
    }
    
    public final boolean isDynamicIslandEnabled() {
        boolean enabled = this.prefs.getBoolean("key_dynamic_island", true);
    	return enabled;
    }

    //get download packags settings

    public final ArrayList<String> getDownloadPackages() {
        ArrayList appsStrings = new ArrayList();

        // The count is -1 when the list was never saved, so the loop does not run and an empty
        // list is returned. An index with no stored string adds null.
        int count = this.prefs.getInt("key_down_app", -1);
        Log.d("Rule", "Test getPackages111..." + count);
        for (int i = 0; i < count; i++) {
            String str = this.prefs.getString(new StringBuilder("val_download").append(i).toString(), null);
            appsStrings.add(str);
        }
        Log.d("Rule", new StringBuilder("Test getPackages222...").append(count).append("  ").append(appsStrings.size()).toString());
        return appsStrings;
    }

    /**
     * Indexes at or above the new size keep their old strings. For example, saving 5 names and
     * then 3 leaves val_download3 and val_download4 stored but unread, because the count limits
     * reads.
     */
    public final void setDownloadPackages(ArrayList<String> downloadpackagesList) {
        Log.d("Rule", new StringBuilder("Test getPackages set download list...").append(downloadpackagesList.size()).toString());
        for (int i = 0; i < downloadpackagesList.size(); i++) {
            this.editor.putString(new StringBuilder("val_download").append(i).toString(), (String) downloadpackagesList.get(i));
        }
        this.editor.putInt("key_down_app", downloadpackagesList.size());
        // commit writes synchronously, unlike the apply calls used by the other setters.
        this.editor.commit();
    }

}

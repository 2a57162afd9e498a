package model;

import android.graphics.drawable.Drawable;

/**
 * One installed app of the app lists, ordered by label (case-insensitive).
 */
public class AppInfoItem implements Comparable<AppInfoItem> {
    public String packageName;
    public Drawable icon;
    public String label;

    @Override
    public int compareTo(AppInfoItem other) {
        return String.valueOf(label).compareToIgnoreCase(String.valueOf(other.label));
    }
}

package config;

/** A launch on which the launch full ad shows. */
public final class AdItem {
    public String launchNumber;
}

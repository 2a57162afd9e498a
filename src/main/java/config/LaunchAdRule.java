package config;

/** A launch count at which the main screen shows a full-screen ad. */
public final class LaunchAdRule {
    public String launchAt;
}

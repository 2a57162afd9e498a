/*
 * Carries one onboarding string made of three parts separated by '#'.
 */
package data;

public final class OnboardData {
    /** "notificationId#yes|no#delaySeconds" */
    public String value;
}

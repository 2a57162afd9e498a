package callback;

/**
 * Opens the system settings screens the permission bottom sheet asks for. HomeFragment implements it.
 */
public interface PermissionDialogListener {
    void openAccessibilitySettings();

    void openNotificationSettings();
}

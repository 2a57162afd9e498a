/*
 * Single-method callback run when something is dismissed.
 */
package listener;

public interface DismissListener {
    void onDismiss();
}

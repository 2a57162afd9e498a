// Stand-in for a third-party slide-out drawer library's listener: told as the drawer opens, closes and settles.
package drift;

public interface DriftLayoutListener {
    void showBanner();

    void hideBanner();

    void onNoOp();
}

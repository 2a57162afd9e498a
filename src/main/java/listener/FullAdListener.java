/*
 * Reports a full-screen ad's load, its failure with provider and message, and its close.
 */
package listener;

import model.AdType;

public interface FullAdListener {
    void onLoaded();

    void onLoadFailed(AdType adType, String msg);

    void onClosed();
}

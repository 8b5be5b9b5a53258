package app.browser.callbacks;

import android.view.View;

import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.MainActivity;

/**
 * UI-thread status change. Kind 0 (target a BrowserDelegate): the extension worker is paused or
 * running, stored as extensionReady and shown through updateExtensionUi. Kind 1 (target a
 * ConnectivityListener): the connectivity indicator (the error panel) shows while offline.
 */
public final class StatusUpdate implements Runnable {

    public final Object target;
    public final boolean state;
    public final int kind;

    public StatusUpdate(Object target, boolean state, int kind) {
        this.target = target;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 0 is handled as a connectivity change.
        switch (kind) {
            case 0:
                try {
                    MainActivity activity = ((BrowserDelegate) target).activity;
                    // true means the worker is paused, so the extension counts as ready only while
                    // state is false.
                    activity.extensionReady = !state;
                    MainActivity.updateExtensionUi(activity);
                } catch (Exception ignored) {
                }
                break;
            default:
                try {
                    MainActivity activity = ((MainActivity.ConnectivityListener) target).activity;
                    // true means online, so the panel hides. false shows it.
                    activity.errorPanel.setVisibility(state ? View.GONE : View.VISIBLE);
                } catch (Exception ignored) {
                }
                break;
        }
    }
}

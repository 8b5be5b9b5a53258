package app.browser.callbacks;

import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.MainActivity;

/**
 * UI-thread step for a URI reported by the engine side. Kind 0: a session was closed, the URI
 * holds its hash in hex and goes to the activity's closed-tab task. Kind 1: a real page is loading
 * while the blank tab is shown, so the blank state ends and the address bar shows the URI.
 */
public final class UriLoadTask implements Runnable {

    public final BrowserDelegate owner;
    public final String uri;
    public final int kind;

    public UriLoadTask(BrowserDelegate owner, String uri, int kind) {
        this.owner = owner;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = owner.activity;
        switch (kind) {
            case 0:
                try {
                    // Removing first means a pending closed-tab task runs once with the latest
                    // label, not once per close.
                    activity.handler.removeCallbacks(activity.closedTabTask);
                    activity.closedTabTask.label = uri;
                    activity.handler.post(activity.closedTabTask);
                } catch (Exception ignored) {
                }
                break;
            // Any kind other than 0 takes the page-load path.
            default:
                try {
                    activity.blankTabOpen = false;
                    activity.updateAddressBar(0, uri);
                } catch (Exception ignored) {
                }
                break;
        }
    }
}

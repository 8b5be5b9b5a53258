package app.browser.callbacks;

import app.filter.SessionInfo;

import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.MainActivity;

/**
 * Posted to the UI thread for a tab's URL events. Kind 0 is a location change: the active tab's
 * URL is bound to the chrome and the tab list refreshed. Kind 1 is a page load start: the active
 * tab's address bar shows the URL and the progress bar appears. Inactive tabs change nothing.
 */
public final class TabLoadRunnable implements Runnable {

    public final BrowserDelegate owner;
    public final boolean active;
    public final SessionInfo tab;
    public final String url;
    public final int kind;

    public TabLoadRunnable(BrowserDelegate owner, boolean active, SessionInfo tab, String url, int kind) {
        this.owner = owner;
        this.active = active;
        this.tab = tab;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Only the active tab drives the chrome, so events of other tabs are dropped here.
        if (!active) {
            return;
        }
        MainActivity activity = owner.activity;
        switch (kind) {
            case 0:
                try {
                    MainActivity.bindSession(tab, activity, url);
                    activity.refreshTabs();
                } catch (Exception ignored) {
                }
                break;
            // Every kind other than 0 is handled as a page load start.
            default:
                try {
                    activity.updateAddressBar(tab, url);
                    // Only shows the bar. Nothing in this task hides it again.
                    MainActivity.setProgressVisible(activity, true);
                } catch (Exception ignored) {
                }
                break;
        }
    }
}

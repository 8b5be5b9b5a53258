package app.browser.callbacks;

import app.filter.HistoryListHolder;
import app.filter.SessionInfo;

import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.MainActivity;

/**
 * Posted to the UI thread when a tab's history changes: the tab keeps the new history list (read
 * later by the back/forward lists), and the navigation buttons are refreshed for the active tab.
 */
public final class TabUpdateTask implements Runnable {

    public final BrowserDelegate owner;
    public final SessionInfo tab;
    public final HistoryListHolder history;
    public final boolean active;

    public TabUpdateTask(BrowserDelegate owner, SessionInfo tab, HistoryListHolder history, boolean active) {
        this.owner = owner;
        this.tab = tab;
        this.history = history;
        this.active = active;
    }

    @Override
    public final void run() {
        try {
            // Stored for every tab, active or not, so its back/forward lists are current when it
            // is shown.
            tab.session.historyList = history.historyList;
            // Only the active tab's buttons are on screen, so only it refreshes them.
            if (active) {
                owner.activity.updateToolbar();
            }
        } catch (Exception ignored) {
        }
    }
}

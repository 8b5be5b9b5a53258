/*
 * Runs one of three UI steps for a TabActions owner, picked by kind: 0 refreshes the tab list, 1
 * checks the cookie policy, and any other value opens a fixed data URL page in a new tab. Kind 1
 * leads into the default step by posting a new ActionTask with kind 2 once the sessions are
 * cleared. Each branch drops any exception.
 */
package app.browser.callbacks;

import com.pelrelio.browser.TabActions;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.TabBar;

/**
 * Tarefas de {@link TabActions}: atualização das abas e tratamento
 * do estado de permissão.
 */
public final class ActionTask implements Runnable {

    /**
     * Picks the branch in run(); any value other than 0 or 1 runs the default branch.
     */
    public final int kind;
    public final TabActions owner;

    public ActionTask(TabActions owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        TabActions owner = this.owner;
        switch (kind) {
            case 0: {
                try {
                    MainActivity activity = owner.activity;
                    activity.refreshTabs();
                } catch (Exception ex) {}
                break;
            }

            case 1: {
                MainActivity activity = owner.activity;
                try {
                    CookiePolicy state = MainActivity.getCookiePolicy();
                    if (state == CookiePolicy.Allow) {
                        MainActivity.tabManager.clearSessions();
                        // The new tab is opened on a later handler turn, after clearSessions has
                        // returned.
                        activity.handler.post(new ActionTask(owner, 2));
                    } else {
                        activity.requestPermission();
                    }
                } catch (Exception ex) {}
                break;
            }

            default: {
                MainActivity activity = owner.activity;
                try {
                    MainActivity.tabManager.openUrlInNewTab(0,
                            "data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=");
                    TabBar tabBar = activity.tabBar;
                    // With no tab bar the page is still opened, but the scroll and the tab refresh
                    // are skipped.
                    if (tabBar != null) {
                        tabBar.scrollToSelected();
                        activity.refreshTabs();
                    }
                } catch (Exception ex) {}
                break;
            }
        }
    }
}

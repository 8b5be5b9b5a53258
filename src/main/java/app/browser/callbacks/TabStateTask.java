/*
 * Reacts to a change in tab state for a BrowserDelegate owner by scheduling again one of the
 * activity's shared task objects on its handler. Each branch removes a pending copy, sets the
 * task's tab or url fields, and posts it. Kind 0 picks openTabTask or closedTabTask, kind 1 picks
 * openUrlTask or closedUrlTask and then refreshes the tabs, and any other kind posts
 * activeTabTask. Nothing is scheduled unless active is true.
 */
package app.browser.callbacks;

import app.filter.SessionInfo;

import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.MainActivity;

/**
 * Tarefas disparadas por {@link BrowserDelegate} conforme o estado
 * da aba.
 */
public final class TabStateTask implements Runnable {

    public final int kind;
    public final BrowserDelegate owner;
    public final SessionInfo tab;
    public final boolean active;

    /**
     * This constructor always sets kind 2, which runs the default branch.
     */
    public TabStateTask(BrowserDelegate owner, SessionInfo tab, boolean active) {
        this.kind = 2;
        this.owner = owner;
        this.tab = tab;
        this.active = active;
    }

    public TabStateTask(BrowserDelegate owner, boolean active, SessionInfo tab, int kind) {
        this.active = active;
        this.kind = kind;
        this.owner = owner;
        this.tab = tab;
    }

    @Override
    public final void run() {
        boolean active = this.active;
        BrowserDelegate owner = this.owner;
        SessionInfo sessionInfo = this.tab;
        switch (kind) {
            case 0: {
                if (!active) break;
                try {
                    if (sessionInfo.session.isOpen()) {
                        MainActivity activity = owner.activity;
                        activity.updateTabState();
                        activity.handler.removeCallbacks(activity.closedTabTask);
                        activity.handler.removeCallbacks(activity.openTabTask);
                        activity.openTabTask.tab = sessionInfo;
                        // A tab still on about:blank waits 3000 ms before openTabTask runs; any
                        // other uri waits 1 ms.
                        long postDelay = sessionInfo.session.getCurrentUri().equals("about:blank") ?
                                3000L : 1L;
                        activity.handler.postDelayed(activity.openTabTask, postDelay);
                    } else {
                        MainActivity activity = owner.activity;
                        activity.handler.removeCallbacks(activity.closedTabTask);
                        activity.handler.removeCallbacks(activity.openTabTask);
                        // A closed tab cancels both pending tasks, so a delayed openTabTask cannot
                        // fire after closedTabTask.
                        activity.handler.post(activity.closedTabTask);
                    }
                } catch (Exception ex) {}
                break;
            }

            case 1: {
                MainActivity activity = owner.activity;
                try {
                    if (active) {
                        String url = sessionInfo.session.getCurrentUri();
                        if (sessionInfo.session.isOpen()) {
                            activity.handler.removeCallbacks(activity.openUrlTask);
                            activity.openUrlTask.tab = sessionInfo;
                            activity.openUrlTask.url = url;
                            long postDelay = url.equals("about:blank") ? 3000L : 1L;
                            activity.handler.postDelayed(activity.openUrlTask, postDelay);
                        } else {
                            activity.handler.removeCallbacks(activity.closedUrlTask);
                            activity.handler.removeCallbacks(activity.openUrlTask);
                            // The closed case posts at once with an empty label, carrying the last
                            // uri read from the session.
                            activity.closedUrlTask.label = "";
                            activity.closedUrlTask.url = url;
                            activity.handler.post(activity.closedUrlTask);
                        }
                    }
                    // This runs for active and inactive tabs alike, after any scheduling above.
                    activity.refreshTabs();
                } catch (Exception ex) {}
                break;
            }

            default: {
                MainActivity activity = owner.activity;
                try {
                    // The break inside the try leaves the switch, so closed or inactive tabs never
                    // post activeTabTask.
                    if (!sessionInfo.session.isOpen() || !active) break;
                    activity.handler.removeCallbacks(activity.activeTabTask);
                    activity.activeTabTask.tab = sessionInfo;
                    activity.handler.post(activity.activeTabTask);
                } catch (Exception ex) {}
                break;
            }
        }
    }
}

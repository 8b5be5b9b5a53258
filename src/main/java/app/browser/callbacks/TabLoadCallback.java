/*
 * When a tab reports it is ready, updates that tab's site icon, the status and the toolbar from
 * the tab's current uri, then schedules a follow-up TaskRunnable. Any exception in these steps
 * ends the callback without further action.
 */
package app.browser.callbacks;

import app.dispatch.TaskRunnable;
import app.filter.SessionInfo;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

/**
 * Callback de aba pronta de {@link MainActivity}: atualiza a UI com a url da aba.
 */
public final class TabLoadCallback implements GeckoTabManager.OnTabReady {

    public final MainActivity activity;
    public final SessionInfo tab;
    public final Integer tabId;

    public TabLoadCallback(MainActivity activity, SessionInfo tab, Integer tabId) {
        this.activity = activity;
        this.tab = tab;
        this.tabId = tabId;
    }

    @Override
    public final void onReady() {
        SessionInfo tab = this.tab;
        MainActivity activity = this.activity;
        try {
            String url = tab.session.getCurrentUri();
            MainActivity.refreshSiteIcon(tab, activity, url);
            activity.updateStatus(0, url);
            activity.updateToolbar();
            // The follow-up gets this callback and tabId, and runs 400 milliseconds later on the
            // activity handler.
            activity.handler.postDelayed(new TaskRunnable(6, this, tabId), 400L);
        } catch (Exception e) {
        }
    }
}

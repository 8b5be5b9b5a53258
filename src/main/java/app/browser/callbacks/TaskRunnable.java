/*
 * Runnable with two jobs, chosen by which constructor is used. The MainActivity form passes the
 * query, index and flag to the tab manager's loadInputOrSearch, and saves the returned match when
 * it carries a replacement. The BrowserDelegate form acts only when flag is true and the tab's
 * session is open. It then points the activity's shared tab check runnable at this tab and index,
 * posts it, and refreshes the UI.
 */
package app.browser.callbacks;

import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.SearchMatchStore;

import app.filter.SessionInfo;

public final class TaskRunnable implements Runnable {
    private final /* synthetic */ int kind;
    private final /* synthetic */ Object target;
    private final /* synthetic */ boolean flag;
    private final /* synthetic */ Object payload;
    /**
     * Passed through as a position; in kind 1 an index of 0 also sets atStart.
     */
    private final /* synthetic */ int index;

    public TaskRunnable(MainActivity target, String payload, int index, boolean flag) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
        this.index = index;
        this.flag = flag;
    }

    public TaskRunnable(BrowserDelegate target, boolean flag, SessionInfo payload, int index) {
        this.kind = 1;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String query = (String) payload;
                MainActivity activity = (MainActivity) target;
                try {
                    SearchMatchStore.SearchMatch result = MainActivity.tabManager.loadInputOrSearch(query, index, flag);
                    // Matches without a replacement are not stored.
                    if (result.replacement != null) {
                        SearchMatchStore.saveMatch(activity, result);
                    }
                } catch (Exception e) {}
                break;
            }
            default: {
                SessionInfo tab = (SessionInfo) payload;
                BrowserDelegate delegate = (BrowserDelegate) target;
                MainActivity activity = delegate.activity;
                if (flag) {
                    try {
                        if (!tab.session.isOpen()) {
                            // A closed session ends the run before the check is touched or the UI
                            // refreshed.
                            return;
                        }
                        MainActivity.TabCheckRunnable check = activity.tabCheckRunnable;
                        // The check runnable is one shared object, so any pending run is removed
                        // before its fields change; otherwise an earlier post could fire with this
                        // tab's values.
                        activity.handler.removeCallbacks(check);
                        check.tab = tab;
                        check.position = index;
                        check.atStart = index == 0;
                        // blank pages get a longer delay
                        long delay = tab.session.getCurrentUri().equals("about:blank") ? 3000L : 1L;
                        activity.handler.postDelayed(check, delay);
                        // refreshUi runs right away, before the posted check.
                        activity.refreshUi();
                    } catch (Exception e) {}
                }
                break;
            }
        }
    }
}

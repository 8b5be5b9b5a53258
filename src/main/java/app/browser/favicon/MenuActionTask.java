/*
 * Runs one menu action against the activity reached through the listener's tab delegate. Mode 0
 * hides the panel, mode 1 asks the delegate to retry after an error, and any other mode shows the
 * panel. Each panel change is followed by updateLayout, and any failure, including a null
 * delegate, ends run with no effect.
 */
package app.browser.favicon;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.geckobrowser.gecko.MainActionsListener;

public final class MenuActionTask implements Runnable {
    public final int mode;
    public final MainActionsListener owner;

    public MenuActionTask(MainActionsListener listener, int mode) {
        this.mode = mode;
        this.owner = listener;
    }

    @Override
    public final void run() {
        MainActionsListener listener = owner;
        int id = mode;
        listener.getClass();
        switch (id) {
            case 0:
                try {
                    BrowserDelegate cb = listener.tab.browserDelegate;
                    if (cb == null) return;
                    MainActivity activity = cb.activity;
                    activity.hidePanel();
                    // updateLayout comes after hidePanel so the layout is computed with the panel
                    // already hidden.
                    activity.updateLayout();
                    return;
                } catch (Exception e) { return; }
            case 1:
                try {
                    // There is no null check here; a missing tab or delegate throws
                    // NullPointerException, which the catch swallows.
                    listener.tab.browserDelegate.retryAfterError();
                    return;
                } catch (Exception e2) { return; }
            default:
                try {
                    BrowserDelegate cb3 = listener.tab.browserDelegate;
                    if (cb3 == null) return;
                    MainActivity act3 = cb3.activity;
                    act3.showPanel();
                    act3.updateLayout();
                    return;
                } catch (Exception e3) { return; }
        }
    }
}

/*
 * Runs one tab action on the activity reached through the listener's tab delegate, chosen by mode.
 * Mode 0 shows the panel, 1 hides the error panel and passes its button to ClickGuard.guard, 2
 * retries after an error, and 3 reloads the tab. Mode 4 only touches the delegate, and any other
 * mode hides the panel. Panel show and hide are followed by updateLayout. Every branch except mode
 * 3 swallows its exceptions.
 */
package app.browser.favicon;

import app.cache.ClickGuard;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.geckobrowser.gecko.TabActionsListener;

public final class UiActionTask implements Runnable {
    public final int mode;
    public final TabActionsListener owner;

    public UiActionTask(TabActionsListener listener, int mode) {
        this.mode = mode;
        this.owner = listener;
    }

    @Override
    public final void run() {
        TabActionsListener listener = owner;

        switch (mode) {
            case 0:
                listener.getClass();
                try {
                    BrowserDelegate cb = listener.tab.browserDelegate;
                    if (cb == null) return;
                    MainActivity activity = cb.activity;
                    activity.showPanel();
                    // updateLayout follows showPanel so the layout is computed with the panel
                    // visible.
                    activity.updateLayout();
                    return;
                } catch (Exception e) { return; }
            case 1:
                listener.getClass();
                try {
                    BrowserDelegate cb1 = listener.tab.browserDelegate;
                    if (cb1 == null) return;
                    MainActivity activity1 = cb1.activity;
                    // View.GONE removes the error panel from layout as well as hiding it, and this
                    // happens before its button is guarded.
                    activity1.errorPanel.setVisibility(android.view.View.GONE);
                    ClickGuard.guard(activity1.errorButton);
                    return;
                } catch (Exception e1) { return; }
            case 2:
                listener.getClass();
                try {
                    TabActionsListener l2 = listener;
                    // There is no null check; a missing delegate throws NullPointerException,
                    // which the catch swallows.
                    l2.tab.browserDelegate.retryAfterError();
                    return;
                } catch (Exception e2) { return; }
            case 3:
                // This branch has no try and no getClass check, so a null tab or an exception from
                // reloadTab reaches whoever runs the task.
                listener.tab.reloadTab();
                return;
            case 4:
                listener.getClass();
                try {
                    // The only effect is the null check; a missing delegate is caught and ignored.
                    listener.tab.browserDelegate.getClass();
                    return;
                } catch (Exception e3) { return; }
            default:
                listener.getClass();
                try {
                    BrowserDelegate cb4 = listener.tab.browserDelegate;
                    if (cb4 == null) return;
                    MainActivity activity4 = cb4.activity;
                    activity4.hidePanel();
                    activity4.updateLayout();
                    return;
                } catch (Exception e4) { return; }
        }
    }
}

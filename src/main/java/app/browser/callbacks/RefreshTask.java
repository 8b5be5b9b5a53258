/*
 * Redraws the main view and fills the address bar from the current tab for a PageListener owner.
 * Kind 0 also schedules the activity's refreshRunnable again; any other kind does only the redraw
 * and the address update.
 */
package app.browser.callbacks;

import app.filter.SessionInfo;

import com.pelrelio.browser.MainActivity;

/**
 * Atualiza a view principal e a barra de endereço com a aba atual, para
 * {@link MainActivity.PageListener}.
 */
public final class RefreshTask implements Runnable {

    public final int kind;
    public final MainActivity.PageListener owner;

    public RefreshTask(MainActivity.PageListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = owner.activity;
                try {
                    activity.mainView.invalidate();
                    // With no current tab, the address bar is left as it is.
                    SessionInfo info = MainActivity.tabManager.getCurrentTabInfo();
                    if (info != null) activity.updateAddressBar(info, info.session.getCurrentUri());
                    // Removing before posting leaves a single queued refreshRunnable, however
                    // often kind 0 runs.
                    activity.handler.removeCallbacks(activity.refreshRunnable);
                    activity.handler.post(activity.refreshRunnable);
                } catch (Exception ex) {}
                break;
            }
            default: {
                MainActivity activity = owner.activity;
                try {
                    activity.mainView.invalidate();
                    SessionInfo info = MainActivity.tabManager.getCurrentTabInfo();
                    if (info != null) activity.updateAddressBar(info, info.session.getCurrentUri());
                } catch (Exception ex) {}
                break;
            }
        }
    }
}

package app.browser.callbacks;

import app.filter.BlockEventHolder;
import app.filter.SessionInfo;

import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.ContentBlockingDialog;

/**
 * Posted to the UI thread for a content-blocking event of a tab. For the active tab the toolbar
 * is refreshed (it shows the blocking state), and for a blocked request (kind 1) an open blocking
 * dialog is refilled with the tab's blocked list.
 */
public final class BlockEventUpdate implements Runnable {

    public final BrowserDelegate owner;
    public final boolean active;
    public final SessionInfo tab;
    public final BlockEventHolder event;
    public final int kind;

    public BlockEventUpdate(BrowserDelegate owner, boolean active, SessionInfo tab, BlockEventHolder event, int kind) {
        this.owner = owner;
        this.active = active;
        this.tab = tab;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Events of a background tab change nothing on screen.
        if (!active) {
            return;
        }
        MainActivity activity = owner.activity;
        try {
            // Only kind 1 refills the dialog, and only while it is showing. The toolbar is
            // refreshed for every kind.
            if (kind == 1) {
                ContentBlockingDialog dialog = activity.blockingDialog;
                if (dialog != null && dialog.isShowing()) {
                    dialog.populate(tab.getBlockEvents());
                }
            }
            activity.updateToolbar();
        } catch (Exception ignored) {
        }
    }
}

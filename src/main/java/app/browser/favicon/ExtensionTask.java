/*
 * Hands extension-host events to the browser UI thread. Mode 0 posts a TaskRunnable with code 8,
 * carrying the delegate and the manager's extension. Any other mode posts a StatusUpdate carrying
 * the worker handler's paused flag. Exceptions end run silently.
 */
package app.browser.favicon;

import app.dispatch.TaskRunnable;
import app.browser.callbacks.StatusUpdate;
import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.ExtensionHostCallbacks;
import com.pelrelio.geckobrowser.gecko.MidessExtension;

public final class ExtensionTask implements Runnable {
    public final int mode;
    public final ExtensionHostCallbacks owner;

    public ExtensionTask(ExtensionHostCallbacks callbacks, int mode) {
        this.mode = mode;
        this.owner = callbacks;
    }

    @Override
    public final void run() {
        ExtensionHostCallbacks cb = owner;
        switch (mode) {
            case 0:
                cb.getClass();
                try {
                    MidessExtension ext = cb.manager.extension;
                    BrowserDelegate delegate = cb.manager.browserDelegate;
                    // Mode 0 returns quietly when no delegate is attached; the other branch relies
                    // on del.getClass() throwing, which its catch turns into a return.
                    if (delegate == null) return;
                    delegate.activity.runOnUiThread(new TaskRunnable(8, delegate, ext));
                    return;
                } catch (Exception e) { return; }
            default:
                cb.getClass();
                try {
                    GeckoTabManager.WorkerHandler wh = GeckoTabManager.workerHandler;
                    // With no worker handler, the status is reported as paused.
                    boolean paused = wh != null ? wh.paused : true;
                    BrowserDelegate del = cb.manager.browserDelegate;
                    del.getClass();
                    del.activity.runOnUiThread(new StatusUpdate(del, paused, 0));
                    return;
                } catch (Exception e) { return; }
        }
    }
}

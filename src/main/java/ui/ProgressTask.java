package ui;

import app.filter.SessionInfo;

import com.pelrelio.browser.BrowserDelegate;

/**
 * Shows a tab's load progress (0-100) on the UI thread; only the active tab's progress reaches the
 * progress bar.
 */
public final class ProgressTask implements Runnable {
    public final BrowserDelegate owner;
    public final boolean active;
    public final SessionInfo info;
    public final int progress;

    public ProgressTask(BrowserDelegate owner, boolean active, SessionInfo info, int progress) {
        this.owner = owner;
        this.active = active;
        this.info = info;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // A background tab's progress is dropped here, so it never moves the shared progress bar.
        if (!this.active) {
            return;
        }
        try {
            // The second argument says whether the load is still under way: 99 gives true, 100
            // gives false.
            this.owner.activity.showProgress(this.progress, this.progress < 100);
            // a finished page is captured as its tab's thumbnail
            if (this.progress >= 100) this.owner.activity.captureThumbnail();
        } catch (Exception ignored) {
        }
    }
}

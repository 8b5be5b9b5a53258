/*
 * Applies a boolean browser setting only when a delegate and MainActivity's static tab manager
 * both exist. Mode 0 passes enabled to setStrictSocialTracking on that manager. Any other mode
 * sets remote debugging on the shared GeckoRuntime's settings. Missing pieces or exceptions make
 * run a no-op.
 */
package app.browser.favicon;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager.TabEvents;

import org.mozilla.geckoview.GeckoRuntime;

public final class RemoteDebugTask implements Runnable {
    public final int mode;
    public final TabEvents owner;
    public final boolean enabled;

    public RemoteDebugTask(TabEvents callback, boolean enabled, int mode) {
        this.mode = mode;
        this.owner = callback;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                boolean val0 = enabled;
                owner.getClass();
                try {
                    if (owner.manager.browserDelegate != null) {
                        GeckoTabManager m0 = MainActivity.tabManager;
                        if (m0 != null) {
                            // The manager used is the static one from MainActivity, not the
                            // owner's manager, which only supplies the delegate check.
                            m0.setStrictSocialTracking(val0);
                        }
                    }
                } catch (Exception ex0) {}
                break;
            default:
                boolean val1 = enabled;
                owner.getClass();
                try {
                    if (owner.manager.browserDelegate != null) {
                        GeckoTabManager m1 = MainActivity.tabManager;
                        if (m1 != null) {
                            // The runtime comes from GeckoTabManager's static field; m1 only gates
                            // the call and is not otherwise used.
                            GeckoRuntime rt1 = GeckoTabManager.runtime;
                            if (rt1 != null) {
                                // GeckoRuntimeSettings applies to the whole runtime, so this
                                // setting reaches every session it hosts, not just one tab.
                                rt1.getSettings().setRemoteDebuggingEnabled(val1);
                            }
                        }
                    }
                } catch (Exception ex1) {}
                break;
        }
    }
}

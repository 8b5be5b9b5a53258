/*
 * Updates navigation and viewport state from session events. Modes 0 and 1 take a GeckoSession as
 * payload and act only for the active tab. They store the forward or back flag through
 * GeckoTabManager under the tab's hashCode, post MainActivity's navigation updater on its handler
 * and refresh the toolbar. Other modes take a String payload. When it equals the current tab's
 * display URL, they set that session's viewport and user-agent modes from flag, then reload the
 * current session. Exceptions end each branch silently.
 */
package app.browser.favicon;

import android.os.Handler;

import app.filter.SessionInfo;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager.TabEvents;

import org.mozilla.geckoview.GeckoSession;

public final class ViewportTask implements Runnable {
    public final int mode;
    public final TabEvents owner;
    /**
     * Must be a GeckoSession for modes 0 and 1 and a String otherwise. The casts run before the
     * try, so a wrong type throws ClassCastException out of run.
     */
    public final Object payload;
    public final boolean flag;

    public ViewportTask(TabEvents callback, Object payload, boolean flag, int mode) {
        this.mode = mode;
        this.owner = callback;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GeckoSession s0 = (GeckoSession) payload;
                boolean flag0 = flag;
                GeckoTabManager m0 = owner.manager;
                try {
                    m0.tabList.getClass();
                    GeckoTabSession tab0 = SessionRegistry.sessionFor(s0);
                    if (tab0 == null) return;
                    BrowserDelegate cb0 = m0.browserDelegate;
                    if (cb0 != null) {
                        try {
                            boolean active0 = m0.tabList.isActive(s0);
                            MainActivity ma0 = cb0.activity;
                            // Background tabs return here, so only the visible tab changes the
                            // stored navigation flags and the toolbar.
                            if (!active0) return;
                            GeckoTabManager current0 = MainActivity.tabManager;
                            int hash0 = tab0.hashCode();
                            current0.getClass();
                            // The flag is keyed by the tab's hashCode, so reads must use the same
                            // tab object to find it.
                            GeckoTabManager.setCanGoForward(hash0, flag0);
                            Handler wh0 = ma0.handler;
                            MainActivity.NavigationUpdater updater0 = ma0.navigationUpdater;
                            // Any pending run of the updater is removed before it is posted again,
                            // so repeated forward updates leave one queued copy from this branch.
                            // Mode 1 posts without removing.
                            wh0.removeCallbacks(updater0);
                            updater0.getClass();
                            ma0.handler.post(updater0);
                            ma0.updateToolbar();
                        } catch (Exception ex0) { return; }
                    }
                } catch (Exception ex1) { return; }
                break;
            case 1:
                GeckoSession s1 = (GeckoSession) payload;
                boolean flag1 = flag;
                GeckoTabManager m1 = owner.manager;
                try {
                    m1.tabList.getClass();
                    GeckoTabSession tab1 = SessionRegistry.sessionFor(s1);
                    if (tab1 == null) return;
                    BrowserDelegate cb1 = m1.browserDelegate;
                    if (cb1 != null) {
                        try {
                            boolean active1 = m1.tabList.isActive(s1);
                            MainActivity ma1 = cb1.activity;
                            if (!active1) return;
                            GeckoTabManager current1 = MainActivity.tabManager;
                            int hash1 = tab1.hashCode();
                            current1.getClass();
                            GeckoTabManager.setCanGoBack(hash1, flag1);
                            ma1.navigationUpdater.getClass();
                            ma1.handler.post(ma1.navigationUpdater);
                            ma1.updateToolbar();
                        } catch (Exception ex2) { return; }
                    }
                } catch (Exception ex3) { return; }
                break;
            default:
                String urlStr = (String) payload;
                boolean mobile = flag;
                owner.getClass();
                try {
                    if (owner.manager.browserDelegate != null) {
                        GeckoTabManager m2 = MainActivity.tabManager;
                        if (m2 != null) {
                            // Only the tab at the manager's current index is compared with the
                            // payload.
                            GeckoTabSession tab2 = SessionRegistry.sessionAt(m2.tabList.currentIndex);
                            SessionInfo info = tab2 != null ? new SessionInfo(tab2) : null;
                            if (info != null) {
                                // A null payload throws here, and the outer catch skips the
                                // reload.
                                if (urlStr.equals(info.getDisplayUrl())) {
                                    try {
                                        info.getDisplayUrl();
                                        GeckoSession gs = info.session;
                                        // flag true passes 1 to both setters and false passes 0;
                                        // both modes change together.
                                        gs.getSettings().setViewportMode(mobile ? 1 : 0);
                                        gs.getSettings().setUserAgentMode(mobile ? 1 : 0);
                                    } catch (Exception ex4) {}
                                }
                                // The reload happens whenever the current tab exists, even when
                                // the URL did not match and the settings were left unchanged.
                                info.session.reload();
                            }
                        }
                    }
                } catch (Exception ex5) {}
                break;
        }
    }
}

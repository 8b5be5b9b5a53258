/*
 * Reacts to a state change of one GeckoSession's tab, chosen by mode. Mode 0 marks an about:blank
 * tab as secure and reports the tab through the delegate's onTabChanged. Mode 1 hands a
 * TabActionTask with action 1 to the manager's postToUi when the tab is no longer open. Mode 2
 * reads the tab's current URI when a delegate exists, and other modes only look the tab up.
 * Exceptions end run silently.
 */
package app.browser.favicon;

import app.filter.SessionInfo;
import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager.TabEvents;

import org.mozilla.geckoview.GeckoSession;

public final class SessionStateTask implements Runnable {
    public final int mode;
    public final TabEvents owner;
    public final GeckoSession session;

    public SessionStateTask(TabEvents callback, GeckoSession session, int mode) {
        this.mode = mode;
        this.owner = callback;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GeckoSession s0 = session;
                GeckoTabManager m0 = owner.manager;
                try {
                    m0.tabList.getClass();
                    GeckoTabSession tab0 = SessionRegistry.sessionFor(s0);
                    if (tab0 == null) return;
                    BrowserDelegate cb0 = m0.browserDelegate;
                    if (cb0 != null) {
                        try {
                            String url0 = tab0.currentUrl;
                            // The null check keeps a tab with no URL from throwing. Only the exact
                            // string about:blank sets secure, and SessionUrlTask's location branch
                            // clears it once a different URL loads.
                            if (url0 != null && url0.equals("about:blank")) {
                                tab0.secure = true;
                            }
                            SessionInfo si0 = new SessionInfo(tab0);
                            // onTabChanged is called directly on this thread rather than through
                            // runOnUiThread.
                            cb0.onTabChanged(si0);
                        } catch (Exception ex0) { return; }
                    }
                } catch (Exception ex1) { return; }
                break;
            case 1:
                GeckoSession s1 = session;
                GeckoTabManager m1 = owner.manager;
                try {
                    m1.tabList.getClass();
                    GeckoTabSession tab1 = SessionRegistry.sessionFor(s1);
                    // A null tab fails the first test, so isOpen is never called on it.
                    if (tab1 != null && !tab1.isOpen()) {
                        // The tab action goes through the manager's postToUi instead of running
                        // inline here.
                        m1.postToUi(new TabActionTask(m1, tab1, 1));
                    }
                } catch (Exception ex2) { return; }
                break;
            case 2:
                GeckoSession s2 = session;
                GeckoTabManager m2 = owner.manager;
                try {
                    m2.tabList.getClass();
                    GeckoTabSession tab2 = SessionRegistry.sessionFor(s2);
                    if (tab2 != null && m2.browserDelegate != null) {
                        tab2.getCurrentUri();
                    }
                } catch (Exception ex3) { return; }
                break;
            default:
                GeckoSession s3 = session;
                GeckoTabManager m3 = owner.manager;
                try {
                    m3.tabList.getClass();
                    SessionRegistry.sessionFor(s3);
                } catch (Exception ex4) { return; }
                break;
        }
    }
}

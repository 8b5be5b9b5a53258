/*
 * Each branch resolves the tab that owns the session through SessionRegistry and updates that
 * tab's stored state. When a BrowserDelegate is attached, it then posts a TabLoadRunnable or
 * TabStateTask to the activity's UI thread with a SessionInfo of the tab and whether the session
 * is the active tab. A missing tab or any exception ends run with nothing reported. The location
 * branch also clears the secure flag that SessionStateTask sets for about:blank.
 */
package app.browser.favicon;

import app.browser.callbacks.TabLoadRunnable;
import app.filter.ErrorInfo;
import app.browser.callbacks.TabStateTask;
import app.filter.SessionInfo;
import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager.TabEvents;

import java.security.cert.X509Certificate;

import org.mozilla.geckoview.GeckoSession;

/**
 * Runnable that applies a navigation event for one GeckoSession to its tab, picked by mode: 0
 * reports a load error, 1 stores a URL under the tab's base URL, any other value records a
 * location change.
 */
public final class SessionUrlTask implements Runnable {
    public final int mode;
    public final TabEvents owner;
    public final GeckoSession session;
    public final String url;
    /**
     * Holds 0 when built by the four-argument constructor; only the error branch reads it.
     */
    public final int category;

    /**
     * The mode is taken as given, so passing 0 here reports an error with category 0.
     */
    public SessionUrlTask(TabEvents callback, GeckoSession session, String url, int mode) {
        this.mode = mode;
        this.owner = callback;
        this.session = session;
        this.url = url;
        this.category = 0;
    }

    // Mode 0 reports a load error; its category is kept for the tab's stored error.
    public SessionUrlTask(TabEvents callback, GeckoSession session, String url, int code, int category, X509Certificate certificate) {
        // code and certificate are accepted but not stored; only url and category reach run.
        this.mode = 0;
        this.owner = callback;
        this.session = session;
        this.url = url;
        this.category = category;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GeckoSession session = this.session;
                String url = this.url;
                GeckoTabManager manager = owner.manager;
                try {
                    manager.tabList.getClass();
                    GeckoTabSession tab = SessionRegistry.sessionFor(session);
                    if (tab == null) return;
                    // Only an ErrorInfo already stored under this exact url receives the category.
                    // Without one, the error is still posted but no stored entry changes.
                    ErrorInfo error = tab.errorInfoByUrl.get(url);
                    if (error != null) error.category = this.category;

                    // The active flag is computed before the delegate check and read on this
                    // thread, ahead of the post.
                    boolean isActive = manager.tabList.isActive(session);
                    BrowserDelegate callbacks = manager.browserDelegate;
                    if (callbacks != null) {
                        // This branch has no inner try, so a failure building SessionInfo falls to
                        // the outer catch just like a lookup failure.
                        SessionInfo info = new SessionInfo(tab);
                        // The last argument 1 selects the TabLoadRunnable variant for a load
                        // error; the location-change branch passes 0.
                        callbacks.activity.runOnUiThread(new TabLoadRunnable(callbacks, isActive, info, url, 1));
                    }
                    return;
                } catch (Exception er) {
                    return;
                }
            case 1:
                GeckoSession s1 = this.session;
                String url2 = this.url;
                GeckoTabManager manager2 = owner.manager;
                try {
                    manager2.tabList.getClass();
                    GeckoTabSession tab2 = SessionRegistry.sessionFor(s1);
                    if (tab2 == null) return;

                    // The base URL is computed from the tab's current state before the put and
                    // serves as the key under which url is stored.
                    String baseUrl = tab2.getBaseUrl();
                    // tabData is updated before the delegate check, so it changes even when no UI
                    // is attached.
                    tab2.tabData.put(baseUrl, url2);

                    BrowserDelegate callbacks2 = manager2.browserDelegate;
                    if (callbacks2 != null) {
                        try {
                            boolean isActive2 = manager2.tabList.isActive(s1);
                            SessionInfo info2 = new SessionInfo(tab2);
                            // The trailing 1 selects which TabStateTask update the UI thread runs
                            // for this branch.
                            callbacks2.activity.runOnUiThread(new TabStateTask(callbacks2, isActive2, info2, 1));
                            return;
                        } catch (Exception er2) {
                            return;
                        }
                    }
                    return;
                } catch (Exception er3) {
                    return;
                }
            default:
                GeckoSession s2 = this.session;
                String url3 = this.url;
                GeckoTabManager manager3 = owner.manager;
                try {
                    manager3.tabList.getClass();
                    GeckoTabSession tab3 = SessionRegistry.sessionFor(s2);
                    if (tab3 == null) return;
                    // previousUrl must be non-null, otherwise equals throws and the catch returns
                    // before currentUrl is set. Either way, previousUrl ends up equal to url3.
                    if (!tab3.previousUrl.equals(url3)) {
                        tab3.previousUrl = url3;
                    }
                    // currentUrl is written before the delegate is told, so both SessionInfo
                    // snapshots below see the new URL.
                    tab3.currentUrl = url3;

                    BrowserDelegate callbacks3 = manager3.browserDelegate;
                    if (callbacks3 != null) {
                        try {
                            boolean isBlank = url3 != null && url3.equals("about:blank");
                            if (!isBlank && tab3.secure) {
                                tab3.secure = false;
                                SessionInfo secInfo = new SessionInfo(tab3);
                                callbacks3.onTabChanged(secInfo);
                            }
                            // The active flag is read after the security update.
                            boolean isActive3 = manager3.tabList.isActive(s2);
                            SessionInfo info3 = new SessionInfo(tab3);
                            callbacks3.activity.runOnUiThread(new TabLoadRunnable(callbacks3, isActive3, info3, url3, 0));
                            return;
                        } catch (Exception er4) {
                            return;
                        }
                    }
                    return;
                } catch (Exception er5) {
                    return;
                }
        }
    }
}

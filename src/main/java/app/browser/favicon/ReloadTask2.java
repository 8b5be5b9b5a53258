/*
 * Reloads pages for the tab manager held statically by MainActivity, matched against a given
 * string. The constructor taking an int sets mode 1 and the one taking a boolean sets mode 0,
 * whatever values are passed, and both branches run the same steps. run first needs a
 * BrowserDelegate and a static tab manager. It reloads the current tab's session when url equals
 * the value UrlUtils.getHost2 derives from that tab's current URL. It then calls reloadIfSameUrl
 * on the manager with the same url.
 */
package app.browser.favicon;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager.TabEvents;

import org.mozilla.geckoview.GeckoSession;

import app.util.UrlUtils;

public final class ReloadTask2 implements Runnable {
    public final int mode;
    public final TabEvents owner;
    public final String url;

    public ReloadTask2(TabEvents callback, String url, int mode) {
        this.mode = 1;
        this.owner = callback;
        this.url = url;
    }

    public ReloadTask2(TabEvents callback, String url, boolean debugMode) {
        this.mode = 0;
        this.owner = callback;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                owner.getClass();
                try {
                    // Without a delegate nothing reloads, not even through reloadIfSameUrl.
                    if (owner.manager.browserDelegate == null) return;
                    GeckoTabManager tabManager = MainActivity.tabManager;
                    if (tabManager == null) return;
                    // The session is looked up by the manager's current tab index, so only the tab
                    // shown at this moment is compared.
                    GeckoSession ghostSession = SessionRegistry.sessionAt(tabManager.tabList.currentIndex);
                    String tabUrl = this.url;
                    if (ghostSession != null) {
                        GeckoTabSession tabSession = SessionRegistry.sessionFor(ghostSession);
                        if (tabSession != null) {
                            String tabCurrentUrl = tabSession.currentUrl;
                            String tabDisplayUrl = UrlUtils.getHost2(tabCurrentUrl);
                            // A null url throws here, and the catch returns before reloadIfSameUrl
                            // is reached.
                            if (tabUrl.equals(tabDisplayUrl)) {
                                ghostSession.reload();
                            }
                        }
                    }
                    // This call runs even when no current session was found or its derived value
                    // did not match.
                    tabManager.reloadIfSameUrl(tabUrl);
                    return;
                } catch (Exception ex0) {
                    return;
                }
            default:
                owner.getClass();
                try {
                    if (owner.manager.browserDelegate == null) return;
                    GeckoTabManager tabManager1 = MainActivity.tabManager;
                    if (tabManager1 == null) return;
                    GeckoSession ghostSession1 = SessionRegistry.sessionAt(tabManager1.tabList.currentIndex);
                    String tabUrl1 = this.url;
                    if (ghostSession1 != null) {
                        GeckoTabSession tabSession1 = SessionRegistry.sessionFor(ghostSession1);
                        if (tabSession1 != null) {
                            String tabCurrentUrl1 = tabSession1.currentUrl;
                            String tabDisplayUrl1 = UrlUtils.getHost2(tabCurrentUrl1);
                            if (tabUrl1.equals(tabDisplayUrl1)) {
                                ghostSession1.reload();
                            }
                        }
                    }
                    tabManager1.reloadIfSameUrl(tabUrl1);
                    return;
                } catch (Exception ex1) {
                    return;
                }
        }
    }
}

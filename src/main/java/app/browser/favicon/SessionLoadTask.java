/*
 * Reports a tab's state to the browser delegate, with the work chosen by action: 0 applies the
 * tab's background color and may request a refresh, and any other value pushes a session-state
 * update. Each path stops quietly when a lookup throws, and nothing is sent while the manager has
 * no browser delegate.
 */
package app.browser.favicon;

import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import app.filter.SessionInfo;

public final class SessionLoadTask implements Runnable {
	public final GeckoTabManager.TabEvents tabManager;
	public final GeckoTabSession tab;
	public final int action;
    public SessionLoadTask(GeckoTabManager.TabEvents callback, GeckoTabSession tab, int action) {
        this.action = action;
        this.tabManager = callback;
        this.tab = tab;
    }
	@Override
	public final void run() {
		switch (action) {
		default: {
			GeckoTabSession tab = this.tab;
			GeckoTabManager tabManager = this.tabManager.manager;
			GeckoTabSession found;
			try {
				// The registered session, not the passed tab, feeds SessionInfo below, while the
				// active check still uses the passed tab; when no session is registered, no update
				// is sent.
				found = SessionRegistry.sessionFor(tab);
				if (found == null) {
					return;
				}
			} catch (Exception ignored) {
				return;
			}
			BrowserDelegate browserDelegate = tabManager.browserDelegate;
			if (browserDelegate != null) {
				try {
					boolean current = tabManager.tabList.isActive(tab);
					SessionInfo info = new SessionInfo(found);
					browserDelegate.updateSessionState(info, current);
				} catch (Exception ignored) {
				}
			}
			break;
		}
		case 0: {
			GeckoTabSession tab = this.tab;
			GeckoTabManager tabManager = this.tabManager.manager;
			boolean current;
			try {
				current = tabManager.tabList.isActive(tab);
			} catch (Exception ignored) {
				return;
			}
			BrowserDelegate browserDelegate = tabManager.browserDelegate;
			if (browserDelegate != null) {
				try {
					SessionInfo info = new SessionInfo(tab);
					browserDelegate.applyBackgroundColor(info);
					// A refresh is posted only for the active tab, and only once that tab holds
					// session JSON.
					if (current && tab.sessionJson != null) {
						browserDelegate.postRefresh();
					}
				} catch (Exception ignored) {
				}
			}
			break;
		}
		}
	}
}

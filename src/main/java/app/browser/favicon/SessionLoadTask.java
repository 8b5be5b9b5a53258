package app.browser.favicon;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import app.filter.SessionInfo;

public final class SessionLoadTask implements Runnable {
	public final GeckoTabManager.EngineCallback tabManager;
	public final TabSession tab;
	public final int action;
    public SessionLoadTask(GeckoTabManager.EngineCallback callback, TabSession tab, int action) {
        this.action = action;
        this.tabManager = callback;
        this.tab = tab;
    }
	@Override
	public final void run() {
		switch (action) {
		// Stops when the tab is no longer listed. The state is built from the listed instance.
		default: {
			TabSession tab = this.tab;
			GeckoTabManager tabManager = this.tabManager.tabManager;
			TabSession found;
			try {
				found = TabList.findTab(tab);
				if (found == null) {
					return;
				}
			} catch (Exception ignored) {
				return;
			}
			MainActivity.BrowserDelegate tabCallbacks = tabManager.tabCallbacks;
			if (tabCallbacks != null) {
				try {
					boolean current = tabManager.tabList.isActiveTab(tab);
					SessionInfo info = new SessionInfo(found);
					tabCallbacks.updateSessionState(info, current);
				} catch (Exception ignored) {
				}
			}
			break;
		}
		case 0: {
			TabSession tab = this.tab;
			GeckoTabManager tabManager = this.tabManager.tabManager;
			boolean current;
			try {
				current = tabManager.tabList.isActiveTab(tab);
			} catch (Exception ignored) {
				return;
			}
			MainActivity.BrowserDelegate tabCallbacks = tabManager.tabCallbacks;
			if (tabCallbacks != null) {
				try {
					SessionInfo info = new SessionInfo(tab);
					tabCallbacks.applyBackgroundColor(info);
					// A refresh is posted only for the active tab and only when it has
					// sessionJson.
					if (current && tab.sessionJson != null) {
						tabCallbacks.postRefresh();
					}
				} catch (Exception ignored) {
				}
			}
			break;
		}
		}
	}
}

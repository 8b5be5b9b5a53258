package app.browser.favicon;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import app.browser.callbacks.MenuTask;

/**
 * action: 0 posts a menu task, 1 marks the engine stopped, 2 posts an update, 3 has no effect,
 * other values mark the engine started.
 */
public final class TabEventTask implements Runnable {
	public final GeckoTabManager.EngineCallback tabManager;
	public final int action;

	public TabEventTask(GeckoTabManager.EngineCallback callback, int action) {
		this.action = action;
		tabManager = callback;
	}

	/**
	 * The middle int argument is not stored.
	 */
	public TabEventTask(GeckoTabManager.EngineCallback callback, int zero, int action) {
		this.action = action;
		tabManager = callback;
	}

	/**
	 * Always action 0; loading is not stored.
	 */
	public TabEventTask(GeckoTabManager.EngineCallback tabManager, boolean loading) {
		super();
		action = 0;
		this.tabManager = tabManager;
	}

	@Override
	public final void run() {
		switch (action) {
			case 3:
				try {
					MainActivity.BrowserDelegate tabCallbacks = tabManager.tabManager.tabCallbacks;
				} catch (Exception ignored) {
				}
				break;
			case 2:
				try {
					MainActivity.BrowserDelegate tabCallbacks = tabManager.tabManager.tabCallbacks;
					if (tabCallbacks != null) {
						tabCallbacks.postUpdate();
					}
				} catch (Exception ignored) {
				}
				break;
			case 1:
				try {
					// hasStarted is cleared before the activity is told, and set in the default
					// case before onEngineStarted.
					tabManager.tabManager.hasStarted = false;
					MainActivity.BrowserDelegate tabCallbacks = tabManager.tabManager.tabCallbacks;
					if (tabCallbacks != null) {
						MainActivity activity = tabCallbacks.activity;
						activity.onEngineStopped();
					}
				} catch (Exception ignored) {
				}
				break;
			case 0:
				try {
					MainActivity.BrowserDelegate tabCallbacks = tabManager.tabManager.tabCallbacks;
					if (tabCallbacks != null) {
						MenuTask task = new MenuTask(tabCallbacks, 2);
						// Posted to the main handler rather than run here.
						tabCallbacks.activity.mainHandler.post(task);
					}
				} catch (Exception ignored) {
				}
				break;
			default:
				try {
					tabManager.tabManager.hasStarted = true;
					MainActivity.BrowserDelegate tabCallbacks = tabManager.tabManager.tabCallbacks;
					if (tabCallbacks != null) {
						MainActivity activity = tabCallbacks.activity;
						activity.onEngineStarted();
					}
				} catch (Exception ignored) {
				}
				break;
		}
	}
}

/*
 * Relays engine and UI events from the tab callbacks to the browser delegate, chosen by action.
 * Action 1 clears the started flag and reports that the engine stopped. Action 0 posts a menu task
 * to the activity's handler. Action 2 asks for an update. Values other than 0 to 3 set the started
 * flag and report that the engine started.
 */
package app.browser.favicon;

import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import app.browser.callbacks.MenuTask;

public final class TabEventTask implements Runnable {
	public final GeckoTabManager.TabEvents tabManager;
	public final int action;

	public TabEventTask(GeckoTabManager.TabEvents callback, int action) {
		this.action = action;
		tabManager = callback;
	}

	/**
	 * The action is taken from the last argument.
	 */
	public TabEventTask(GeckoTabManager.TabEvents callback, int zero, int action) {
		this.action = action;
		tabManager = callback;
	}

	/**
	 * Always creates a task with action 0, which posts the menu task, whatever the value of
	 * loading.
	 */
	public TabEventTask(GeckoTabManager.TabEvents tabManager, boolean loading) {
		super();
		action = 0;
		this.tabManager = tabManager;
	}

	@Override
	public final void run() {
		switch (action) {
			case 3:
				try {
					BrowserDelegate browserDelegate = tabManager.manager.browserDelegate;
				} catch (Exception ignored) {
				}
				break;
			case 2:
				try {
					BrowserDelegate browserDelegate = tabManager.manager.browserDelegate;
					if (browserDelegate != null) {
						browserDelegate.postUpdate();
					}
				} catch (Exception ignored) {
				}
				break;
			case 1:
				try {
					// The flag is cleared before the delegate check, so it changes even when no
					// delegate is attached; the default branch sets it the same way.
					tabManager.manager.hasStarted = false;
					BrowserDelegate browserDelegate = tabManager.manager.browserDelegate;
					if (browserDelegate != null) {
						MainActivity activity = browserDelegate.activity;
						activity.onEngineStopped();
					}
				} catch (Exception ignored) {
				}
				break;
			case 0:
				try {
					BrowserDelegate browserDelegate = tabManager.manager.browserDelegate;
					if (browserDelegate != null) {
						MenuTask task = new MenuTask(browserDelegate, 2);
						browserDelegate.activity.handler.post(task);
					}
				} catch (Exception ignored) {
				}
				break;
			default:
				try {
					tabManager.manager.hasStarted = true;
					BrowserDelegate browserDelegate = tabManager.manager.browserDelegate;
					if (browserDelegate != null) {
						MainActivity activity = browserDelegate.activity;
						activity.onEngineStarted();
					}
				} catch (Exception ignored) {
				}
				break;
		}
	}
}

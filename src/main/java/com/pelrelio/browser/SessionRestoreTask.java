/*
 * Action callback that closes the current tab and repairs the UI around it. If that was the only
 * tab, a new one is prepared. Otherwise the tab now selected is bound to the activity and shown in
 * the address bar. Both paths post the sync runnable, and then the tab list is refreshed and a
 * DelayedAction wrapping this callback is posted after 100 ms.
 */
package com.pelrelio.browser;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import app.filter.SessionInfo;
import app.heartbeat.DelayedAction;

public final class SessionRestoreTask implements MainActivity.ActionCallback {
	public final MainActivity.ActivityControl owner;

	public SessionRestoreTask(MainActivity.ActivityControl owner) {
		this.owner = owner;
	}

	@Override
	public final void onAction() {
		final boolean lastTab;
		final SessionInfo currentTabInfo;
		final GeckoTabManager manager;
		try {
			// The count is read before closing, because afterwards it can no longer tell whether
			// the closed tab was the last one.
			lastTab = MainActivity.tabManager.getTabCount() == 1;
			currentTabInfo = MainActivity.tabManager.getCurrentTabInfo();
			manager = MainActivity.tabManager;
		} catch (Exception exception) {
			return;
		}
		try {
			manager.closeTabAndSelectNext(currentTabInfo.session);
		} catch (Exception ignored) {
		}
		final MainActivity.ActivityControl sameArgs = owner;
		try {
			MainActivity activity;
			if (lastTab) {
				activity = sameArgs.activity;
				activity.prepareNewTab();
				activity = sameArgs.activity;
				activity.handler.post(activity.syncRunnable);
				activity = sameArgs.activity;
				activity.updateToolbar();
			} else {
				final SessionInfo forwardUrl = MainActivity.tabManager.getCurrentTabInfo();
				String currentUri = forwardUrl.session.getCurrentUri();
				activity = sameArgs.activity;
				MainActivity.bindSession(forwardUrl, activity,
						currentUri);
				activity = sameArgs.activity;
				activity.updateAddressBar(0, currentUri);
				activity = sameArgs.activity;
				activity.handler.post(activity.syncRunnable);
			}
		} catch (Exception exception) {
			return;
		}
		try {
			sameArgs.activity.refreshTabs();
			sameArgs.activity.handler.postDelayed(new DelayedAction(this, 4), 100L);
		} catch (Exception exception) {
		}
	}

	@Override
	public final void onDismissed() {

	}
}

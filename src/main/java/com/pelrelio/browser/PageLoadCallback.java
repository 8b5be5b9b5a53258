/*
 * Tab-ready listener. Once the tab manager reports the tab ready, it binds the stored session and
 * its current URI to the activity, then refreshes the toolbar and then the tab count. Any failure
 * is swallowed.
 */
package com.pelrelio.browser;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import app.filter.SessionInfo;

public final class PageLoadCallback implements GeckoTabManager.OnTabReady {
	public final MainActivity.ActivityControl owner;
	public final SessionInfo page;

	public PageLoadCallback(MainActivity.ActivityControl browser, SessionInfo tabSession) {
		this.owner = browser;
		this.page = tabSession;
	}

	@Override
	public final void onReady() {
		final SessionInfo tabSession = page;
		final MainActivity.ActivityControl browserControl = owner;
		try {
			String currentUri = tabSession.session.getCurrentUri();
			MainActivity.bindSession(tabSession,
					browserControl.activity, currentUri);
			browserControl.activity.updateToolbar();
			MainActivity activity2 = browserControl.activity;
			activity2.updateTabCount();
		} catch (Exception ignored) {
		}
	}
}

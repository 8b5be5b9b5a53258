/*
 * Snackbar action callback that, when its action fires, wraps the stored tab session in the
 * activity's SessionRunnable and runs it on the UI thread, swallowing any failure; dismissal does
 * nothing.
 */
package com.pelrelio.browser;

import app.browser.favicon.GeckoTabSession;

public final class ActivityTaskCallback implements MainActivity.ActionCallback {
	public final BrowserDelegate owner;
	public final GeckoTabSession task;

	public ActivityTaskCallback(BrowserDelegate owner, GeckoTabSession task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public final void onAction() {
		final BrowserDelegate browser = owner;
		try {
			final MainActivity activity = browser.activity;
			final Runnable taskRunnable = activity.new SessionRunnable(task);
			activity.runOnUiThread(taskRunnable);
		} catch (Exception ignored) {
		}
	}

	@Override
	public final void onDismissed() {
		
	}
}

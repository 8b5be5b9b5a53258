/*
 * Action callback that hides the activity's progress indicator by clearing its flag, calling the
 * static setter and setting the progress view to GONE. Dismissal is a no-op.
 */
package com.pelrelio.browser;

import android.view.View;

public final class HideProgressCallbackTwo implements MainActivity.ActionCallback {
	public final MainActivity activity;

	public HideProgressCallbackTwo(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public final void onAction() {
		final MainActivity mainActivity = activity;
		try {
			mainActivity.progressVisible = false;
			MainActivity.setProgressVisible(mainActivity, false);
			mainActivity.progressView.setVisibility(View.GONE);
		} catch (Exception ignored) {
		}
	}

	@Override
	public final void onDismissed() {

	}
}

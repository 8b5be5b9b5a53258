/*
 * Text watcher on the URL field that debounces two activity tasks through the activity's handler.
 * Each edit reposts urlRunnable with the new text, marked as user input. Each completed change
 * reposts autocompleteRunnable after 10 ms.
 */
package com.pelrelio.browser;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import app.browser.callbacks.MainActivityAction;

public final class UrlTextWatcher implements TextWatcher {
	public final MainActivity activity;

	public UrlTextWatcher(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public final void afterTextChanged(final Editable editable) {
		final MainActivity mainActivity = activity;
		try {
			final Handler handler = mainActivity.handler;
			final MainActivityAction autocompleteRunnable = mainActivity.autocompleteRunnable;
			try {
				handler.removeCallbacks(autocompleteRunnable);
				mainActivity.handler.postDelayed(autocompleteRunnable, 10L);
			} catch (Exception ignored) {
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		final MainActivity mainActivity = activity;
		try {
			final Handler handler = mainActivity.handler;
			final MainActivity.UrlRunnable urlRunnable = mainActivity.urlRunnable;
			try {
				// Removing before posting drops any run still queued, so a fast burst of
				// keystrokes ends with one run carrying the latest text.
				handler.removeCallbacks(urlRunnable);
				urlRunnable.url = charSequence.toString();
				urlRunnable.fromUser = true;
				mainActivity.handler.post(urlRunnable);
			} catch (Exception ignored) {
			}
		} catch (Exception ignored) {
		}
	}
}

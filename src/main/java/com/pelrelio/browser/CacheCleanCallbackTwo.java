/*
 * Action callback that clears autocomplete data for the held activity when its action fires,
 * ignoring any failure; dismissing it does nothing.
 */
package com.pelrelio.browser;

import app.browser.favicon.AutocompleteCleaner;

public final class CacheCleanCallbackTwo implements MainActivity.ActionCallback {
	public final MainActivity activity;

	public CacheCleanCallbackTwo(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public final void onAction() {
		try {
				AutocompleteCleaner.clearAutocomplete(activity);
		} catch (Exception ignored) {
			// IGNRESE EXCEPCION
		}
	}

	@Override
	public final void onDismissed() {
		
	}
}

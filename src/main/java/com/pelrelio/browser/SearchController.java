/*
 * Drives the address bar for the activity. focusAndLoad selects and focuses whichever URL field
 * exists and queues a load. selectSearchProvider stores the chosen provider index in the shared
 * SearchProviders state and in preferences, then refreshes the search UI and refocuses the input.
 */
package com.pelrelio.browser;

import android.preference.PreferenceManager;

import com.pelrelio.browser.component.AutoCompleteUrl;
import com.pelrelio.geckobrowser.ext.SearchProviders;

import app.dialog.SearchProviderList;

public final class SearchController {
	public final MainActivity activity;

	public SearchController(MainActivity mainActivity) {
		activity = mainActivity;
	}

	public final void focusAndLoad(String displayUrl, String searchEngineUrl) {
		final MainActivity mainActivity = activity;
		// A non-empty display URL wins, and the search URL is used only when it is empty. When
		// both are empty nothing happens, and a null argument throws on isEmpty.
		if (!displayUrl.isEmpty()) {
			// urlInput is preferred, and urlField is the fallback when it is absent.
			if (mainActivity.urlInput != null) {
				mainActivity.urlInput.selectAll();
				mainActivity.urlInput.requestFocus();
			} else {
				mainActivity.urlField.selectAll();
				mainActivity.urlField.requestFocus();
			}
			mainActivity.handler.post(mainActivity.new LoadUrlTask(displayUrl, true));
		} else if (!searchEngineUrl.isEmpty()) {
			if (mainActivity.urlInput != null) {
				mainActivity.urlInput.selectAll();
				mainActivity.urlInput.requestFocus();
			} else {
				mainActivity.urlField.selectAll();
				mainActivity.urlField.requestFocus();
			}
			// The watcher receives searchEngineUrl, since displayUrl is empty in this branch.
			mainActivity.handler.post(mainActivity.new LoadUrlTask(searchEngineUrl, true));
		}
	}

	public final void selectSearchProvider(final int idx) {
		try {
			final SearchProviders providers = SearchProviders.instance;
			final MainActivity mainActivity = activity;
			try {
				if (providers == null) {
					// Creates the shared provider list lazily, the first time a provider is
					// chosen.
					SearchProviders.instance = new SearchProviderList(mainActivity);
				}
				try {
					// The preference is written only when the index changes, so reselecting the
					// same provider does not touch storage.
					if (SearchProviders.selectedIndex != idx) {
						SearchProviders.selectedIndex = idx;
						PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext()).edit()
								.putInt("searchproviderselected", idx).apply();
					}
				} catch (Exception ignored) {
				}
				if (idx != SearchProviders.selectedIndex) {
					SearchProviders.selectedIndex = idx;
				}
				final AutoCompleteUrl acu = mainActivity.urlInput;
				if (acu != null) {
					acu.setLeftItemIndex(idx);
				}
				mainActivity.updateSearchUi();
				mainActivity.urlInput.requestFocus();
			} catch (Exception ignored) {
			}
		} catch (Exception ignored) {
		}
	}
}

/*
 * Runnable that picks one of several unrelated actions by kind. It can open a fixed data: page in
 * a new tab, persist favorites to the default shared preferences, rebuild the merged "_cache"
 * filter lists, or make a network-manager call. Kinds 0 and 2 and unknown kinds have no effect.
 * Kinds 1, 3 and 4 swallow any Exception, so a failed run ends silently after whatever writes it
 * had already made.
 */
package app.video;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.blacklist.FilterManager;
import app.filter.FilterPreferences;
import app.session.SessionConfig;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.ext.Favorites;
import com.pelrelio.geckobrowser.ext.FavoritesItemListToken;
import com.pelrelio.geckobrowser.ext.FavoritesNamespaceListToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.mozilla.gecko.GeckoAppShell;
import org.mozilla.gecko.GeckoNetworkManager;
import org.mozilla.gecko.media.GeckoHlsPlayer;

public final class DelayedTask implements Runnable {
	public final int kind;

	public DelayedTask(int kind) {
		this.kind = kind;
	}

	/**
	 * Only kind is kept; the config, source and argument are ignored.
	 */
	public DelayedTask(SessionConfig sessionConfig, GeckoHlsPlayer.f_2 source, Object argument, int kind) {
		this.kind = kind;
	}

	private void initialize() {
	}

	private void cleanup() {
	}

	private void release() {
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0: {
				return;
			}
			case 1: {
				try {
					// Any exception from opening the tab, including a null tab manager, is
					// swallowed and nothing is opened.
					MainActivity.tabManager.openUrlInNewTab(0, "data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=");
					return;
				}
				catch (Exception exception) {}
				return;
			}
			case 2: {
				// Both branches return, so this kind has no effect whatever ready holds.
				if (MainActivity.ready) return;
				return;
			}
			case 3: {
				// Saves the favorites and their namespaces as JSON, or clears them when empty.
				try {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Favorites.component.activity.getApplicationContext()).edit();
					if (!Favorites.items.isEmpty()) {
						Gson gson = new Gson();
						Type type = new FavoritesItemListToken().getType();
						editor.putString("favorites", gson.toJson(Favorites.items, type));
					} else {
						// Under the SharedPreferences editor contract, writing null for a key
						// removes it.
						editor.putString("favorites", null);
					}
					if (!Favorites.namespaces.isEmpty()) {
						Gson gson = new Gson();
						Type type = new FavoritesNamespaceListToken().getType();
						editor.putString("favorites_namespaces", gson.toJson(Favorites.namespaces, type));
					} else {
						editor.putString("favorites_namespaces", null);
					}
					// Edits become visible only at apply(), which writes in the background; an
					// exception before this point discards them all.
					editor.apply();
				}
				catch (Exception exception) {}
				return;
			}
			case 4: {
				// Merges the lists of every filter and stores them under "_cache".
				try {
					FilterPreferences filterPreferences = FilterPreferences.getInstance(FilterManager.appContext);
					ArrayList<String> filters = filterPreferences.getFilterList();
					// Appending "_parent" guarantees at least one pass, so every merged list is
					// assigned before it is sorted and stored, and _parent's own entries are
					// included.
					filters.add("_parent");
					Iterator<String> iterator = filters.iterator();
					ArrayList<String> whitelist = null;
					ArrayList<String> whitelistFull = null;
					ArrayList<String> whitePatterns = null;
					ArrayList<String> blacklist = null;
					ArrayList<String> words = null;
					ArrayList<String> wordsUrls = null;
					long sequence = 0L;
					while (iterator.hasNext()) {
						String filter = iterator.next();
						ArrayList<String> filterWhitelist = filterPreferences.getWhitelist(filter);
						// The first filter's list becomes the accumulator and later filters'
						// entries are appended to it, with duplicates kept.
						if (whitelist == null) {
							whitelist = filterWhitelist;
						} else {
							whitelist.addAll(filterWhitelist);
						}
						ArrayList<String> filterWhitelistFull = filterPreferences.getWhitelistFull(filter);
						if (whitelistFull == null) {
							whitelistFull = filterWhitelistFull;
						} else {
							whitelistFull.addAll(filterWhitelistFull);
						}
						ArrayList<String> filterWhitePatterns = filterPreferences.getWhitePatterns(filter);
						if (whitePatterns == null) {
							whitePatterns = filterWhitePatterns;
						} else {
							whitePatterns.addAll(filterWhitePatterns);
						}
						ArrayList<String> filterBlacklist = filterPreferences.getBlacklist(filter);
						if (blacklist == null) {
							blacklist = filterBlacklist;
						} else {
							blacklist.addAll(filterBlacklist);
						}
						ArrayList<String> filterWords = filterPreferences.getWords(filter);
						if (words == null) {
							words = filterWords;
						} else {
							words.addAll(filterWords);
						}
						ArrayList<String> filterWordsUrls = filterPreferences.getWordsUrls(filter);
						if (wordsUrls == null) {
							wordsUrls = filterWordsUrls;
						} else {
							wordsUrls.addAll(filterWordsUrls);
						}
						// The stored sequence is the sum over all filters, "_parent" included; for
						// example, a filter at 3 plus "_parent" at 5 gives 8.
						sequence += filterPreferences.getFilterSequence(filter);
					}
					// Five lists are sorted; the white patterns are stored in merge order.
					Collections.sort(whitelist);
					Collections.sort(whitelistFull);
					Collections.sort(blacklist);
					Collections.sort(words);
					Collections.sort(wordsUrls);
					filterPreferences.setWhitelist("_cache", whitelist);
					filterPreferences.setWhitelistFull("_cache", whitelistFull);
					filterPreferences.setWhitePatterns("_cache", whitePatterns);
					filterPreferences.setBlacklist("_cache", blacklist);
					filterPreferences.setWords("_cache", words);
					filterPreferences.setWordsUrls("_cache", wordsUrls);
					// commit() writes synchronously, so the sum is stored before any refresh
					// callback runs.
					filterPreferences.prefs.edit().putLong(new StringBuilder("filtersecuence").append("_cache").toString(), sequence).commit();
					// Callbacks run only after every list is stored; an exception earlier in the
					// block skips all of them.
					for (FilterManager.RefreshCallback callback : FilterManager.refreshCallbacks) {
						callback.onRefresh();
					}
				}
				catch (Exception exception) {}
				return;
			}
			case 5: {
				String appShellField = GeckoAppShell.a;
				GeckoNetworkManager.a().c(GeckoNetworkManager.a_2.enableNotifications);
				return;
			}
			default:
				return;
		}
	}

}

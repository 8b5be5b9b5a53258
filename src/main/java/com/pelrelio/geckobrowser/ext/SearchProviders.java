/*
 * Holds the search providers and the selected index as static state, loaded from JSON in the
 * default SharedPreferences through Gson. load drops empty entries and clamps the selection. The
 * constructor then reduces the list to the first ServiceDetector engine, unless that engine is
 * already the only stored entry, and selects index 0. buildSearchUrl turns a provider's URL
 * template and typed terms into a search URL, and findProviderIndexByHost maps a URL back to a
 * provider by its host.
 */
package com.pelrelio.geckobrowser.ext;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import com.pelrelio.browser.ServiceDetector;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SearchProviders {
    @Keep
    public static class Item {
        @Expose
        public String title;
        @Expose
        public String url;
        @Expose
        public int source;
    }

    public static SearchProviders instance = null;

    static public ArrayList<Item> items = new ArrayList<>();

    /**
     * load reads this from preferences and clamps it to items.size() - 1, which is -1 for an empty
     * list.
     */
    public static int selectedIndex = -1;

    /**
     * Falls back to defaultIndex when selectedIndex is past the end, or negative while providers
     * exist: with 3 items, 5 and -1 both return defaultIndex, while -1 with no items is returned
     * as -1.
     */
    static public int selectedOrDefault(int defaultIndex) {
        try {
            if (selectedIndex >= items.size())
                return defaultIndex;
            if ((selectedIndex < 0) && (items.size() > 0))
                return defaultIndex;
            return selectedIndex;
        } catch (Exception e) {
            return selectedIndex;
        }
    }

    /**
     * Returns the index of the first provider whose URL host equals the host of url, or -1; a
     * provider URL without a host makes equals throw, which ends the search with -1.
     */
    public static int findProviderIndexByHost(String url) {
        try {
            String checkHost = Uri.parse(url).getHost();

            String[] chosenHosts;
            try {
                chosenHosts = new String[items.size()];
                int hostsIndex = 0;
                for (Item i : items) {
                    chosenHosts[hostsIndex] = Uri.parse(i.url).getHost();
                    hostsIndex += 1;
                }
            } catch (Exception ignored) {
                chosenHosts = new String[0];
            }

            for (int i = 0; i < chosenHosts.length; i++) {
                if (chosenHosts[i].equals(checkHost)) {
                    return i;
                }
            }
        } catch (Exception ex) {
        }
        return -1;
    }

    /**
     * MessageFormat fills the template's {0} with the default locale's language code. The terms
     * are split on single spaces and joined with +, so "red  car" with a double space yields an
     * empty term and gives "red++car". Nothing else in the terms is encoded, and a null item or
     * any exception returns an empty string.
     */
    public static String buildSearchUrl(Item item, String searchTerms) {
        try {
            if (item != null) {
                String lang = Locale.getDefault().getLanguage();
                String baseUrl = MessageFormat.format(item.url, lang);
                String[] terms = searchTerms.split(" ");
                if (terms.length > 0) {
                    String args = terms[0];
                    for (int i = 1; i < terms.length; i++) {
                        args += "+" + terms[i];
                    }
                    return baseUrl + args;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Loads first, then replaces the list unless exactly one entry is stored and its url equals
     * ENGINE_URLS[0]; every other case, including an empty list, ends with that single default
     * built from ENGINE_NAMES[0] and ENGINE_URLS[0].
     */
    public SearchProviders(Context context) {
        try {
            items.clear();
            load(context);

            int size;
            try {
                size = items.size();
            } catch (Exception e) {
                return;
            }

            String providerNames[] = ServiceDetector.ENGINE_NAMES;

            String providerUrls[] = ServiceDetector.ENGINE_URLS;

            // Reset to the single default provider unless it is the only one stored
            if (size == 1) {
                if (!items.get(0).url.equals(providerUrls[0])) {
                    items.clear();
                    Item item = new Item();
                    item.url = providerUrls[0];
                    item.title = providerNames[0];
                    item.source = 0;
                    items.add(item);
                }
            } else {
                items.clear();
                Item item = new Item();
                item.url = providerUrls[0];
                item.title = providerNames[0];
                item.source = 0;
                items.add(item);
            }
            // The selection is forced to 0 whatever load read, which is in range because exactly
            // one item remains.
            selectedIndex = 0;
        } catch (Exception ex) {
        }
    }

    static public void load(final Context context) {
        try {
            items.clear();

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            selectedIndex = sharedPreferences.getInt("searchproviderselected", 0);

            final String jsontext = sharedPreferences.getString("searchprovider", null);
            // A missing key leaves the list empty, and malformed or null JSON also ends as an
            // empty list.
            if (jsontext != null) {
                try {
                    Gson gson = new Gson();
                    Type type = new SearchProviderItemListToken().getType();
                    items = gson.fromJson(jsontext, type);
                } catch (Exception ex) {
                    items = new ArrayList<>();
                }
                if (items == null) {
                    items = new ArrayList<>();
                }
            }
        } catch (Exception ignored) {
        }

        try {
            int i = 0;
            // Removes null entries and entries with a null or empty url in place, advancing i only
            // when nothing was removed; the clamp below then lowers an index past the end but
            // leaves a stored negative index unchanged.
            while (i < items.size()) {
                if ((items.get(i) == null) || (items.get(i).url == null) || items.get(i).url.equals("")) {
                    items.remove(i);
                } else {
                    i += 1;
                }
            }

            if (selectedIndex >= items.size()) {
                selectedIndex = items.size() - 1;
            }
        } catch (Exception e) {
            items = new ArrayList<>();
        }
    }
}

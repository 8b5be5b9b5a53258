/*
 * Wipes saved autocomplete data in two independent steps: it empties the shared item list and
 * persists it, then removes each default preference whose key starts with key_match_search_. Each
 * step swallows its own exceptions, so a failure in the first still lets the second run.
 */
package app.browser.favicon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrelio.geckobrowser.ext.Autocomplete;

import java.util.Map;

public final class AutocompleteCleaner {
    public static void clearAutocomplete(Context context) {

        Autocomplete autocomplete = Autocomplete.getInstance(context.getApplicationContext());
        try {
            Autocomplete.items.clear();
            Autocomplete.save(autocomplete.context);
        } catch (Exception e) {

        }

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor editor = preferences.edit();
            Map<String, ?> all = preferences.getAll();
            boolean modified = false;
            if (all != null) {
                for (String key : all.keySet()) {
                    if (key.startsWith("key_match_search_")) {
                        // A null value passed to putString removes the key, and nothing is
                        // committed unless at least one key matched.
                        editor.putString(key, null);
                        modified = true;
                    }
                }
            }
            if (modified) {
                editor.apply();
            }
        } catch (Exception e) {

        }
    }
}

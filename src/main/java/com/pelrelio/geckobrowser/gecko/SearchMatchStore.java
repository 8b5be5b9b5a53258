/*
 * Saves SearchMatch records in the default shared preferences. Each key is "key_match_search_"
 * plus the MD5 hex of URL-decoded text. toString joins the three fields with "\n@@##\n", and
 * loadMatch splits a stored value on that same separator to rebuild the record. saveMatch keys by
 * the decoded replacement, and loadMatch by the decoded search term.
 */
package com.pelrelio.geckobrowser.gecko;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrelio.browser.MainActivity;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SearchMatchStore {
    public final static class SearchMatch {
        public String query;
        public int matchIndex;
        public String replacement;
        public SearchMatch(final String query, final int matchIndex) {
            this.query = query;
            this.matchIndex = matchIndex;
            this.replacement = null;
        }
        public SearchMatch(){

        }
        @Override
        public final String toString(){
            // Example: query "cats", matchIndex 2 and replacement "dogs" give
            // "cats\n@@##\n2\n@@##\ndogs".
            return this.query + "\n@@##\n" + this.matchIndex + "\n@@##\n" + this.replacement;
        }
    }
    /**
     * Returns null for a null or empty term or a missing entry. It also returns null for any
     * exception, such as a bad escape in the term, too few parts, or a non-numeric index.
     */
    public static SearchMatchStore.SearchMatch loadMatch(MainActivity activity, final String searchTerm){
        if (searchTerm != null && !searchTerm.equals("")) {
            try {
                String searchMatchKey = hashKey(URLDecoder.decode(searchTerm, "UTF-8"));
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                String getMatch = prefs.getString(searchMatchKey, null);
                SearchMatchStore.SearchMatch performedMatch = new SearchMatchStore.SearchMatch("", -1);
                if (getMatch != null) {
                    String [] lineSplit = getMatch.split("\n@@##\n");
                    performedMatch.query = lineSplit[0];
                    performedMatch.matchIndex = Integer.parseInt(lineSplit[1]);
                    performedMatch.replacement = lineSplit[2];
                    return performedMatch;
                } else
                    return null;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
    /**
     * Stores nothing when replacement is null. A null match throws inside the try and is ignored.
     * apply writes in the background.
     */
    public static void saveMatch(Context context, final SearchMatchStore.SearchMatch match){
        try {
            if (match.replacement != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                SharedPreferences.Editor edit = prefs.edit();
                String searchMatchKey = hashKey(URLDecoder.decode(match.replacement, "UTF-8"));
                edit.putString(searchMatchKey, match.toString());
                edit.apply();
            }
        } catch (Exception ignored) {}
    }
    /**
     * Each byte is masked with 255 to give 0..255 and then padded to two hex digits. For example
     * -1 becomes "ff" and 10 becomes "0a", so the 16 digest bytes give 32 characters. getBytes
     * uses the platform default charset. If MD5 is unavailable, only the prefix is returned.
     */
    public static String hashKey(String key){
        String cacheKey = "";
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            byte[] digest = mDigest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest) {
                String base16 = Integer.toHexString(b & 255);
                while (base16.length() < 2){
                    base16 = "0" + base16;
                }
                stringBuilder.append(base16);
            }
            cacheKey = stringBuilder.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return "key_match_search_" + cacheKey;
    }
}

/*
 * Gives getWordsUrls the full ArrayList<String> type, which erasure would otherwise lose.
 */
package app.filter;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class FilterPreferences$WordsUrlsType extends TypeToken<ArrayList<String>> {}

package app.filter;

import java.util.ArrayList;

import T2.a_2;

/**
 * Gson type token for the ArrayList<String> stored under "wordsurls" keys.
 */
public final class FilterPreferences$WordsUrlsType extends a_2<ArrayList<String>> {}

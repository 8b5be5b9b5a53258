package app.filter;

import java.util.ArrayList;

import T2.a_2;

/**
 * Gson type token for the ArrayList<String> stored under "words" keys.
 */
public final class FilterPreferences$WordsType extends a_2<ArrayList<String>> {}

package app.filter;

import java.util.ArrayList;

import T2.a_2;

/**
 * Gson type token for the ArrayList<String> stored under "black" keys.
 */
public final class FilterPreferences$BlacklistType extends a_2<ArrayList<String>> {}

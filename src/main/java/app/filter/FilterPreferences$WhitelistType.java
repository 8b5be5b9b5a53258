package app.filter;

import java.util.ArrayList;

import T2.a_2;

/**
 * Gson type token for the ArrayList<String> stored under "white" keys.
 */
public final class FilterPreferences$WhitelistType extends a_2<ArrayList<String>> {}

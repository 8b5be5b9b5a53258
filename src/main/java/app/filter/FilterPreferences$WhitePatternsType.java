package app.filter;

import java.util.ArrayList;

import T2.a_2;

/**
 * Gson type token for the ArrayList<String> stored under "whitepatterns" keys.
 */
public final class FilterPreferences$WhitePatternsType extends a_2<ArrayList<String>> {}

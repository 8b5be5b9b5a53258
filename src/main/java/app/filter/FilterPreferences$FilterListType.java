package app.filter;

import java.util.ArrayList;

import T2.a_2;

/**
 * Gson type token for the ArrayList<String> stored under "filterlist".
 */
public final class FilterPreferences$FilterListType extends a_2<ArrayList<String>> {}

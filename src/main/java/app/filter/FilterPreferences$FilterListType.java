/*
 * Captures ArrayList<String> so getFilterList's Gson call keeps the element type.
 */
package app.filter;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class FilterPreferences$FilterListType extends TypeToken<ArrayList<String>> {}

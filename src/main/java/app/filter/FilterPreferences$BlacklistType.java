/*
 * Gson TypeToken subclass giving getBlacklist the generic ArrayList<String> type.
 */
package app.filter;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class FilterPreferences$BlacklistType extends TypeToken<ArrayList<String>> {}

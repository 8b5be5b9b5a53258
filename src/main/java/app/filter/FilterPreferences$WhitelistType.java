/*
 * Gson TypeToken for ArrayList<String>, consumed by getWhitelist when decoding.
 */
package app.filter;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class FilterPreferences$WhitelistType extends TypeToken<ArrayList<String>> {}

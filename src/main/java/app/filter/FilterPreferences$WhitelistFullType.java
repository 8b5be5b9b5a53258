/*
 * Supplies the ArrayList<String> type that getWhitelistFull needs from Gson.
 */
package app.filter;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class FilterPreferences$WhitelistFullType extends TypeToken<ArrayList<String>> {}

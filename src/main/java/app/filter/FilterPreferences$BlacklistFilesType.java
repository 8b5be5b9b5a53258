/*
 * Gson TypeToken for ArrayList<String>, used by getBlacklistFiles to decode its JSON.
 */
package app.filter;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class FilterPreferences$BlacklistFilesType extends TypeToken<ArrayList<String>> {}

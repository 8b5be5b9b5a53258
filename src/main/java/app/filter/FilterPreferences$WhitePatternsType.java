/*
 * TypeToken subclass supplying ArrayList<String> to the Gson decoding in getWhitePatterns.
 */
package app.filter;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class FilterPreferences$WhitePatternsType extends TypeToken<ArrayList<String>> {}

/*
 * Subclassing TypeToken preserves ArrayList<String> for getWords despite type erasure.
 */
package app.filter;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class FilterPreferences$WordsType extends TypeToken<ArrayList<String>> {}

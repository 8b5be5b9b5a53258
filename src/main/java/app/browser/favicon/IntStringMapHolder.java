/*
 * Gson type token that captures HashMap<Integer, String> for generic deserialization.
 */
package app.browser.favicon;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class IntStringMapHolder extends TypeToken<HashMap<Integer, String>> {
}

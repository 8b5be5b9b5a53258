package app.browser.favicon;

import java.util.HashMap;

/**
 * Adds nothing to its base type with an Integer-to-String map.
 */
public final class IntStringMapHolder extends T2.a_2<HashMap<Integer, String>> {
}

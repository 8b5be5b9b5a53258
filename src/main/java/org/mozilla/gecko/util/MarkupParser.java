package org.mozilla.gecko.util;

import kotlin.jvm.functions.Function1;

/**
 * Character helpers of the small HTML scanner used by the icon finder.
 */
public final class MarkupParser {
    private MarkupParser() {
    }

    /**
     * True when text starts at index in cs.
     */
    public static boolean matchesAt(char[] cs, int index, String text) {
        // Out-of-range indexes give false rather than throwing. An empty text matches at any index
        // from 0 to cs.length.
        if (index < 0 || index + text.length() > cs.length) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (cs[index + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first index from start on where the predicate is false, or cs.length.
     */
    public static int skipWhile(char[] cs, int start, Function1<? super Integer, Boolean> predicate) {
        int index = start;
        // The predicate gets the index, not the character. A start at or past cs.length is
        // returned as it is.
        while (index < cs.length && predicate.invoke(index)) {
            index++;
        }
        return index;
    }
}

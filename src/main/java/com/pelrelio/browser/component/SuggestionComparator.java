/*
 * Orders suggestions by descending score, so higher-scored entries sort first.
 */
package com.pelrelio.browser.component;

import java.util.Comparator;

public final class SuggestionComparator implements Comparator<AutoCompleteUrl.Suggestion> {
    @Override
    public int compare(AutoCompleteUrl.Suggestion a, AutoCompleteUrl.Suggestion b) {
        return Integer.compare(b.score, a.score);
    }
}

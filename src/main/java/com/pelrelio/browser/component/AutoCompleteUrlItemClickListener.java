/*
 * Handles a tap on a row of the address field's suggestion dropdown. It reads the field's
 * SuggestionAdapter and uses the size of its previousResults list as the index boundary that picks
 * which onAutoComplete overload is called.
 */
package com.pelrelio.browser.component;

import android.view.View;
import android.widget.AdapterView;

import com.pelrelio.browser.MainActivity;

public final class AutoCompleteUrlItemClickListener implements AdapterView.OnItemClickListener {

  public final AutoCompleteUrl autoCompleteUrl;

  public AutoCompleteUrlItemClickListener(final AutoCompleteUrl autoCompleteUrl) {
    this.autoCompleteUrl = autoCompleteUrl;
  }

  /**
   * Positions below previousResults.size() are history suggestions, passed with the typed text;
   * later positions open the url of the suggestion shown there.
   */
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    if (autoCompleteUrl.actionListener != null) {
      // The cast assumes the field's adapter is a SuggestionAdapter, and any other adapter would
      // throw ClassCastException here.
      final AutoCompleteUrl.SuggestionAdapter adapter = (AutoCompleteUrl.SuggestionAdapter) autoCompleteUrl.getAdapter();

      // With three previous results, positions 0 to 2 take the first branch, and position 3 opens
      // suggestions.get(3).url.
      if (position < adapter.previousResults.size()) {
        final String text = autoCompleteUrl.getText().toString();

        ((MainActivity.MainActivityAutoCompleteListener) autoCompleteUrl.actionListener).onAutoComplete(text, position, adapter.suggestions.get(position));

      } else {
        String url = adapter.suggestions.get(position).url;

        ((MainActivity.MainActivityAutoCompleteListener) autoCompleteUrl.actionListener).onAutoComplete(url);
      }
    }
  }
}

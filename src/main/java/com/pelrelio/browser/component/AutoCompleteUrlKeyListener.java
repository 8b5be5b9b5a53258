/*
 * Handles an Enter key press on the address field and submits it the same way as the editor
 * action: empty text calls vSettings and other text goes to onAutoComplete.
 */
package com.pelrelio.browser.component;

import android.view.KeyEvent;
import android.view.View;

import com.pelrelio.browser.MainActivity;

public final class AutoCompleteUrlKeyListener implements View.OnKeyListener {

  public final AutoCompleteUrl autoCompleteUrl;

  public AutoCompleteUrlKeyListener(final AutoCompleteUrl autoCompleteUrl) {
    this.autoCompleteUrl = autoCompleteUrl;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only key-down is acted on, so one press submits once and its matching key-up falls through
    // to return false.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if ((keyCode == KeyEvent.KEYCODE_ENTER)) {

        if (autoCompleteUrl.actionListener != null) {
          if (autoCompleteUrl.getText().toString().equals("")) {

            ((MainActivity.MainActivityAutoCompleteListener) autoCompleteUrl.actionListener).vSettings();

          } else {
            String url = autoCompleteUrl.getText().toString();
            ((MainActivity.MainActivityAutoCompleteListener) autoCompleteUrl.actionListener).onAutoComplete(url);

          }
        }

        // Enter is consumed even when no listener is set, so the key is not passed on to other
        // handlers.
        return true;
      }
    }

    return false;
  }
}

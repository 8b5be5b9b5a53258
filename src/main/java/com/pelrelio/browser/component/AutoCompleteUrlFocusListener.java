/*
 * Forwards the address field's focus gains and losses to its action listener when one is set, and
 * swallows any exception the listener throws so it does not escape the focus callback.
 */
package com.pelrelio.browser.component;

import android.view.View;

public final class AutoCompleteUrlFocusListener implements View.OnFocusChangeListener {

  public final AutoCompleteUrl autoCompleteUrl;

  public AutoCompleteUrlFocusListener(final AutoCompleteUrl autoCompleteUrl) {
    this.autoCompleteUrl = autoCompleteUrl;
  }

  @Override
  public final void onFocusChange(View view, boolean focused) {
    try {
      if (autoCompleteUrl.actionListener != null)
        autoCompleteUrl.actionListener.onFocus(focused);

    } catch (Exception ignored) {
    }
  }
}

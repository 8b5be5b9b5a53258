/*
 * Turns a keyboard editor action on the address field into a navigation call. For Go, Search or a
 * none action, an empty field calls vSettings on the listener, and any other text is passed whole
 * to onAutoComplete.
 */
package com.pelrelio.browser.component;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pelrelio.browser.MainActivity;

public final class AutoCompleteUrlEditorActionListener implements TextView.OnEditorActionListener  {

  public final AutoCompleteUrl autoCompleteUrl;

  public AutoCompleteUrlEditorActionListener(final AutoCompleteUrl autoCompleteUrl) {
    this.autoCompleteUrl = autoCompleteUrl;
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Any other action id is ignored apart from returning false.
    if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NONE) {

      if (autoCompleteUrl.actionListener != null) {

        if (autoCompleteUrl.getText().toString().equals("")) {

          ((MainActivity.MainActivityAutoCompleteListener) autoCompleteUrl.actionListener).vSettings();

        } else {
          String url = autoCompleteUrl.getText().toString();
          ((MainActivity.MainActivityAutoCompleteListener) autoCompleteUrl.actionListener).onAutoComplete(url);
        }
      }
    }
 
    // Returning false leaves the action unconsumed even after a navigation call, so the framework
    // still runs its default handling for it.
    return false;
  }
}

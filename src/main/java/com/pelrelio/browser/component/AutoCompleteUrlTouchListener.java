/*
 * Reads short taps on the address field. The down position is stored in lastWidth and
 * prefixPadding on the field. On release, a tap right of completionX plus mmWidth fills in the
 * completion text, while a tap left of the padding closes the dropdown and calls goBack.
 */
package com.pelrelio.browser.component;

import android.view.MotionEvent;
import android.view.View;

import com.pelrelio.browser.MainActivity;

public final class AutoCompleteUrlTouchListener implements View.OnTouchListener {

  public final AutoCompleteUrl autoCompleteUrl;

  public AutoCompleteUrlTouchListener(final AutoCompleteUrl autoCompleteUrl) {
    this.autoCompleteUrl = autoCompleteUrl;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    try {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          autoCompleteUrl.lastWidth = event.getX();
          autoCompleteUrl.prefixPadding = event.getY();
          break;

        case MotionEvent.ACTION_UP:
          final float x = event.getX(), y = event.getY();

          final float diffX = Math.abs(autoCompleteUrl.lastWidth - x);
          final float diffY = Math.abs(autoCompleteUrl.prefixPadding - y);

          // A finger that moved more than 200 pixels on either axis counts as a drag, not a tap.
          // For example, a down at x 50 and an up at x 300 gives diffX 250, so it is ignored.
          if (diffX > 200.0F || diffY > 200.0F) return false;

          if (!autoCompleteUrl.completion.equals("") && autoCompleteUrl.completionX >= 0 && x >= (autoCompleteUrl.completionX + autoCompleteUrl.mmWidth)) {

            autoCompleteUrl.setText(autoCompleteUrl.completion);

          } else if (x < autoCompleteUrl.getPaddingLeft()) {

            autoCompleteUrl.dismissDropDown();

            AutoCompleteUrl.ActionListener listener = autoCompleteUrl.actionListener;
            if (listener != null) {
              ((MainActivity.MainActivityAutoCompleteListener) listener).goBack();
            }

            return true;
          }
      }
    } catch (Exception ignored) {

    }

    return false;
  }
}

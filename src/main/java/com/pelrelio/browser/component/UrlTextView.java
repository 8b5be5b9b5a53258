/*
 * AppCompat edit text that adds no behaviour of its own. Its three constructors pass straight to
 * AppCompatEditText, so it can be built in code or inflated from XML with or without a default
 * style.
 */
package com.pelrelio.browser.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

@SuppressWarnings("ALL")
public class UrlTextView extends AppCompatEditText {

  public UrlTextView(Context context) {
    super(context);
  }

  public UrlTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public UrlTextView(Context context, AttributeSet attrs, int i) {
    super(context, attrs, i);
  }
}

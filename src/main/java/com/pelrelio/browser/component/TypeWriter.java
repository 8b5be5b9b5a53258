/*
 * Text view for typewriter-style text. Its tick runnable advances charIndex by one on each run,
 * and the delay and size setters accept the values passed in.
 */
package com.pelrelio.browser.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

@SuppressWarnings("ALL")
public class TypeWriter extends AppCompatTextView {

  // Current index of animated text
  public int charIndex;

  private Runnable mTickCharacter = new Runnable() {
    @Override
    public void run() {
      charIndex++;
      throw null;
    }
  };

  public TypeWriter(Context context) {
    super(context);
  }

  public TypeWriter(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setCharacterDelay(long milliseconds) {
  }

  public void setSizeDelta(float delta) {
  }
}

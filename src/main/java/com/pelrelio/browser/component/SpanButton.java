/*
 * Builds one-character image labels for cancel and save buttons and swaps a button's label while
 * it is pressed. Each create method tints a drawable with a theme color, renders it to a square
 * bitmap of the spannable icon size and wraps it in an ImageSpan over a single space.
 * setButtonCancel and setButtonSave set the normal label, also give a SpanButton the pressed
 * label, and set a state background. onTouchEvent then shows pressedText on touch-down and puts
 * the saved label back on release.
 */
package com.pelrelio.browser.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatButton;

import com.pelrelio.browser.R;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import app.cache.ImageCache;
import app.cache.ThemeColors;

@SuppressWarnings("ALL")
public class SpanButton extends AppCompatButton {

  /**
   * Holds the label that was shown before the press while pressedText is displayed. It is null
   * whenever no swap is in progress.
   */
  public CharSequence savedText = null;
  /**
   * The label to show during a press. While it is null, touches leave the text unchanged.
   */
  public CharSequence pressedText = null;

  public SpanButton(Context context) {
    super(context);
  }

  public SpanButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SpanButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public static SpannableString createCancelSpan(Context context) {
    // The dimension is truncated to whole pixels and used for both width and height, so the icon
    // is square.
    final int mIconSize = (int) context.getResources().getDimension(R.dimen.spannable_icon_size);
    // The single space is the one character the ImageSpan covers (range 0 to 1), so the string
    // renders as just the icon.
    SpannableString spannableString = new SpannableString(" ");

    Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.target);
    // A null drawable skips tinting but is still handed to drawableToBitmap.
    if (drawable != null) DrawableCompat.setTint(drawable, ThemeColors.getColor(R.attr.background));
    
    Bitmap bitmap = ImageCache.drawableToBitmap(drawable);
    bitmap = ImageCache.scaleBitmap(bitmap, mIconSize, mIconSize);
    
    // ALIGN_CENTER exists only from Android Q, so older versions use baseline alignment instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      spannableString.setSpan(new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_CENTER), 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else {
       spannableString.setSpan(new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE), 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return spannableString;
  }
  
  public static SpannableString createCancelPressedSpan(Context context) {
    final int mIconSize = (int) context.getResources().getDimension(R.dimen.spannable_icon_size);
    SpannableString spannableString = new SpannableString(" ");

    Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.target);
    // Same as createCancelSpan except for the stateBackground tint, which gives the pressed look.
    if (drawable != null) DrawableCompat.setTint(drawable, ThemeColors.getColor(R.attr.stateBackground));
    
    Bitmap bitmap = ImageCache.drawableToBitmap(drawable);
    bitmap = ImageCache.scaleBitmap(bitmap, mIconSize, mIconSize);
    
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      spannableString.setSpan(new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_CENTER), 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else {
       spannableString.setSpan(new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE), 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return spannableString;
  }
  
  public static SpannableString createSaveSpan(Context context) {
    final int mIconSize = (int) context.getResources().getDimension(R.dimen.spannable_icon_size);
    SpannableString spannableString = new SpannableString(" ");

    Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.cloud_check);
    if (drawable != null) DrawableCompat.setTint(drawable, ThemeColors.getColor(R.attr.background));

    Bitmap bitmap = ImageCache.drawableToBitmap(drawable);
    bitmap = ImageCache.scaleBitmap(bitmap, mIconSize, mIconSize);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      spannableString.setSpan(new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_CENTER), 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else {
      spannableString.setSpan(new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE), 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return spannableString;
  }
  
  public static SpannableString createSavePressedSpan(Context context) {
    final int mIconSize = (int) context.getResources().getDimension(R.dimen.spannable_icon_size);
    SpannableString spannableString = new SpannableString(" ");

    Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.cloud_check);
    // Uses the stateBackground tint for the pressed version of the save icon.
    if (drawable != null) DrawableCompat.setTint(drawable, ThemeColors.getColor(R.attr.stateBackground));

    Bitmap bitmap = ImageCache.drawableToBitmap(drawable);
    bitmap = ImageCache.scaleBitmap(bitmap, mIconSize, mIconSize);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      spannableString.setSpan(new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_CENTER), 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else {
      spannableString.setSpan(new ImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_BASELINE), 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return spannableString;
  }
  
  public static void setButtonCancel(Context context, Button button) {
    try {
      button.setText(createCancelSpan(context));
      // A plain Button gets only the normal label, because only a SpanButton swaps text on press.
      if (button instanceof SpanButton) {
        ((SpanButton) button).setTextPressed(createCancelPressedSpan(context));
      }
      button.setBackgroundResource(R.drawable.state_fill_cancel);
    } catch (Exception ex) {
      Log.e("SpanButton", ex.toString());
    }
  }
  
  public static void setButtonSave(Context context, Button button) {
    try {
      button.setText(createSaveSpan(context));
      if (button instanceof SpanButton) {
        ((SpanButton) button).setTextPressed(createSavePressedSpan(context));
      }
      button.setBackgroundResource(R.drawable.state_fill_save);
    } catch (Exception ex) {

    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // The superclass runs first so clicks and press state keep working, and its result is returned
    // unchanged after the label swap.
    boolean result = super.onTouchEvent(event);

    try {
      int action = event.getAction();

      switch (action) {
        case MotionEvent.ACTION_DOWN:
          // Checking savedText == null keeps a repeated down event from saving the pressed label
          // as the normal one.
          if (savedText == null && pressedText != null) {
            savedText = getText();
            setText(pressedText);
          }
          break;

        case MotionEvent.ACTION_UP:
          // Releasing restores the saved label and clears savedText, so the next press saves the
          // label again.
          if (savedText != null) {
            setText(savedText);
            savedText = null;
          }
          break;
      }
    } catch (Exception ex) {

    }

    return result;
  }

  public void setTextPressed(CharSequence title) {
    pressedText = title;
  }
}

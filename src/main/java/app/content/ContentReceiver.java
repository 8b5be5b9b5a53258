/*
 * Pastes each non-null item of a ClipData payload into a TextView's Editable. The first item
 * replaces the selection, and later ones are inserted after a newline at the selection end. When
 * payload.a.d() is 2 the payload is returned untouched; otherwise null is returned after the loop.
 * The view's text must be an Editable or the cast throws.
 */
package app.content;

import T.d_2;
import T.u_2;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public final class ContentReceiver implements u_2 {
  @Override
  public final d_2 a(View view, d_2 payload) {
    if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
      Log.d("ReceiveContent", "onReceive: " + payload);
    }
    // Content from source 2 is handed back unconsumed
    if (payload.a.d() == 2) {
      return payload;
    }
    d_2.e_2 source = payload.a;
    ClipData clip = source.a();
    int flags = source.b();
    TextView textView = (TextView) view;
    Editable editable = (Editable) textView.getText();
    Context context = textView.getContext();
    boolean isAnythingPasted = false;
    for (int i = 0; i < clip.getItemCount(); i++) {
      ClipData.Item item = clip.getItemAt(i);
      CharSequence sequence;
      // Flag 1 requests plain text without styling spans
      if ((flags & 1) != 0) {
        sequence = item.coerceToText(context);
        sequence = (sequence instanceof Spanned) ? sequence.toString() : sequence;
      } else {
        sequence = item.coerceToStyledText(context);
      }
      if (sequence != null) {
        if (!isAnythingPasted) {
          // A missing selection reads as -1; clamping makes it 0, so the text goes at the start.
          int selStart = Math.max(0, Selection.getSelectionStart(editable));
          int selEnd = Math.max(0, Selection.getSelectionEnd(editable));
          // Ordering the two ends handles a backward selection: start 7 and end 3 replace the
          // range 3 to 7.
          int selectionDirection = Math.min(selStart, selEnd);
          int selectionFinal = Math.max(selStart, selEnd);

          Selection.setSelection(editable, selectionFinal);
          editable.replace(selectionDirection, selectionFinal, sequence);
          isAnythingPasted = true;
        } else {
          editable.insert(Selection.getSelectionEnd(editable), "\n");
          editable.insert(Selection.getSelectionEnd(editable), sequence);
        }
      }
    }
    return null;
  }
}

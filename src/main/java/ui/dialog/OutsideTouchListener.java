/*
 * Decides per touch whether it falls inside the content area. An inside touch is left alone. An
 * outside touch is copied, adjusted and handed to the dialog's onTouchEvent. The window's left and
 * top origin and the scaled window touch slop are read once in the constructor and reused for
 * every event.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

// Forwards touches that land outside the dialog content to the dialog.
public final class OutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int leftOffset;
    public final int topOffset;
    public final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect window) {
        this.dialog = dialog;
        leftOffset = window.left;
        topOffset = window.top;
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        View content = view.findViewById(android.R.id.content);
        int left = content.getLeft();
        int offsetX = this.leftOffset;
        int right = content.getRight();
        int offsetY = this.topOffset;
        // Content bounds are shifted by the window origin captured at construction, e.g. content
        // at left 0, top 0 with window.left 40 and window.top 100 gives a box starting at (40,
        // 100).
        RectF bounds = new RectF(
                (float)(offsetX + left),
                (float)(offsetY + content.getTop()),
                (float)(offsetX + right),
                (float)(offsetY + content.getBottom()));
        if (bounds.contains(event.getX(), event.getY())) {
            // Returning false leaves an in-content touch to normal view dispatch.
            return false;
        }

        // A copy is edited so the original event stays unchanged; only ACTION_UP is renamed to
        // ACTION_OUTSIDE, other actions keep their own.
        MotionEvent outsideEvent = MotionEvent.obtain(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        // Below API 28 every outside touch becomes ACTION_DOWN placed one pixel past the slop
        // beyond the top-left corner, e.g. slop 16 gives (-17, -17).
        if (Build.VERSION.SDK_INT < 28) {
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            outsideEvent.setLocation((float)(-(this.touchSlop + 1)), (float)(-(this.touchSlop + 1)));
        }

        // performClick runs for every outside touch, whatever its action, before the dialog sees
        // the event.
        view.performClick();
        return this.dialog.onTouchEvent(outsideEvent);
    }
}

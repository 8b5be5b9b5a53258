/*
 * Swallows every touch on the view it is attached to by reporting each event as handled.
 */
package com.pelrelio.browser;

import android.view.MotionEvent;
import android.view.View;

/** Consumes all touch events */
public final class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) { return true; }
}

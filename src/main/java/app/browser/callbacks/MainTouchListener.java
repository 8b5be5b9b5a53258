/*
 * Touch listener that hides the activity's overlay, find bar and keyboard on every touch event.
 */
package app.browser.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.pelrelio.browser.MainActivity;

public final class MainTouchListener implements View.OnTouchListener {
    private final /* synthetic */ MainActivity activity;

    public MainTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, android.view.MotionEvent event) {
        activity.hideOverlay();
        activity.hideFindBar();
        activity.hideKeyboard();
        // Returning false leaves the event unconsumed, so the touched view still runs its own
        // handling.
        return false;
    }
}

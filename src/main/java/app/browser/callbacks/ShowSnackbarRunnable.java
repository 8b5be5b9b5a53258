/*
 * Clears the screen for a new snackbar and then shows it. The current snackbar is dismissed, the
 * keyboard hidden, the bottom panel set to gone and input focus cleared. A SnackbarRunnable
 * carrying the same message, detail, duration and callback is then posted 100 ms later.
 */
package app.browser.callbacks;

import android.view.View;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.SnackbarRunnable;

public final class ShowSnackbarRunnable implements Runnable {
    private final /* synthetic */ MainActivity activity;
    private final /* synthetic */ String message;
    private final /* synthetic */ String detail;
    private final /* synthetic */ int duration;
    private final /* synthetic */ MainActivity.ActionCallback listener;

    public ShowSnackbarRunnable(int duration, MainActivity.ActionCallback listener, MainActivity activity, String message, String detail) {
        this.activity = activity;
        this.message = message;
        this.detail = detail;
        this.duration = duration;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The fields are copied into locals and passed on unchanged to the posted runnable.
        String text = this.message;
        String title = this.detail;
        int dur = this.duration;
        MainActivity.ActionCallback callback = this.listener;
        try {
            //dismiss the current snackbar
            if (this.activity.snackbar != null) {
                this.activity.snackbar.dismiss();
            }
            this.activity.hideKeyboard();
            this.activity.bottomPanel.setVisibility(View.GONE);
            this.activity.clearInputFocus();
            // If any earlier step throws, the exception is caught and no snackbar is posted.
            this.activity.handler.postDelayed(new SnackbarRunnable(dur, callback, activity, text, title), 100L);
        } catch (Exception e) {
        }
    }
}

/*
 * Moves input focus to one of the activity's text fields and can open the soft keyboard on it.
 * Mode 0 targets the URL bar and any other mode targets the find-in-page field. As a Runnable it
 * can be posted to a handler and run later.
 */
package app.browser.callbacks;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.AutoCompleteUrl;

public final class FocusRunnable implements Runnable {
    private final /* synthetic */ int mode;
    private final /* synthetic */ MainActivity activity;
    private final /* synthetic */ boolean showKeyboard;

    public FocusRunnable(MainActivity activity, boolean showKeyboard, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.showKeyboard = showKeyboard;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                activity.urlInput.requestFocus();
                // Focus is requested even when showKeyboard is false; only when it is true is the
                // keyboard asked for, with flag 1, which is InputMethodManager.SHOW_IMPLICIT.
                if (showKeyboard) {
                    AutoCompleteUrl autoCompleteUrl = activity.urlInput;
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(autoCompleteUrl, 1);
                }
                break;
            }
            default: {
                activity.findInput.requestFocus();
                if (showKeyboard) {
                    EditText findInPageEditText = activity.findInput;
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(findInPageEditText, 1);
                }
                break;
            }
        }
    }
}

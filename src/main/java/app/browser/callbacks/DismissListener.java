/*
 * Clears the activity's reference to a dialog once that dialog closes, so a later open builds a
 * fresh one. For the choice dialog it also acts on the dialog's result. Result 1 restores the
 * view. Result 2 hides the keyboard, clears input focus and posts MainActivityAction 16 after 100
 * ms. Result 3 hides the keyboard and posts action 17. Any other result only leads to
 * refreshState.
 */
package app.browser.callbacks;

import android.content.DialogInterface;

import com.pelrelio.browser.MainActivity;

/**
 * Dismiss listener whose mode selects which activity dialog field is cleared; any mode other than
 * 0 or 1 handles the choice dialog.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    private final /* synthetic */ int mode;
    private final /* synthetic */ MainActivity activity;

    public DismissListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (mode) {
            case 0:
                try {
                    activity.menuDialog = null;
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    activity.certificateDialog = null;
                } catch (Exception e) {
                }
                break;
            default:
                try {
                    // The result has to be read before the field is nulled, since the dialog is no
                    // longer reachable from the activity after that.
                    int newMode = activity.choiceDialog.result;
                    activity.choiceDialog = null;

                    switch (newMode) {
                        case 1:
                            activity.restoreView();
                            break;
                        case 2:
                            try {
                                activity.hideKeyboard();
                                activity.clearInputFocus();
                                // The action is posted with a 100 ms delay rather than run here; a
                                // failure in this block is caught alone, so refreshState still
                                // runs.
                                activity.handler.postDelayed(new MainActivityAction(activity, 16), 100L);
                            } catch (Exception e) {
                            }
                            break;
                        case 3:
                            try {
                                activity.hideKeyboard();
                                activity.handler.postDelayed(new MainActivityAction(activity, 17), 100L);
                            } catch (Exception e) {
                            }
                            break;
                    }
                    // Runs for every result, including values that match no case above.
                    activity.refreshState();
                } catch (Exception e) {
                }
                break;
        }
    }
}

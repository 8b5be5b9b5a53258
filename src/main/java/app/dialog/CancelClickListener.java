/*
 * Click handler that dismisses its dialog and then, only while DialogHelper.ready is true, passes
 * the value 3 to the callback's saveChildAge; any exception is swallowed.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import version.info.ActionCallback;

public final class CancelClickListener implements View.OnClickListener {

    public final Dialog dialog;
    public final ActionCallback callback;

    public CancelClickListener(Dialog dialog, ActionCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View paramAnonymousView) {
        // An exception from dismiss skips the callback as well.
        try {
            dialog.dismiss();
            if (DialogHelper.ready) {
                callback.saveChildAge(3);
            }
        } catch (Exception ignored) {
        }
    }

}

/*
 * Close-button handler for the showSingleDialog dialog. When DialogHelper.shown is true it
 * dismisses the dialog and runs DelayedAction for the host, with argument 7, on the host
 * activity's UI thread.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import app.heartbeat.DelayedAction;

import com.pelrelio.browser.ActivityRefF;

public final class PostDismissClickListener implements View.OnClickListener {

    public final Dialog dialog;
    public final ActivityRefF host;

    public PostDismissClickListener(Dialog dialog, ActivityRefF host) {
        this.dialog = dialog;
        this.host = host;
    }

    @Override
    public final void onClick(View paramAnonymousView) {
        try {
            if (DialogHelper.shown) {
                dialog.dismiss();
                host.activity.runOnUiThread(new DelayedAction(host, 7));
            }
        } catch (Exception ignored) {
        }
    }

}

/*
 * Dismiss listener with an empty callback, used by showSingleDialog.
 */
package app.dialog;

import android.content.DialogInterface;

public final class QuietDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface eDialog) {
    }

}

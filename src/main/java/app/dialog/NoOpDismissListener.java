/*
 * Dismiss listener whose callback does nothing; showEditDialog attaches it to its dialog.
 */
package app.dialog;

import android.content.DialogInterface;

public final class NoOpDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface paramDialogInterface) {
    }

}

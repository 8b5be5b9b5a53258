/*
 * Dismiss listener whose onDismiss ignores its argument and does nothing.
 */
package app.dialog;

import android.content.DialogInterface;

public final class SilentDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface paramDialogInterface) {
    }

}

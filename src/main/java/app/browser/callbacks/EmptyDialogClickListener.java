/*
 * Dialog click listener with an empty body, for a button that needs a listener but no action.
 */
package app.browser.callbacks;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}

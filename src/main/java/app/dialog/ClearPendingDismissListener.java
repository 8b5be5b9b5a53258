/*
 * When a cancellable ProgressDialog is dismissed, clears the progressDialog field of the
 * MainActivity held as the DelayedAction's target. Non-cancellable dialogs leave that field as it
 * is.
 */
package app.dialog;

import android.content.DialogInterface;

import com.pelrelio.browser.MainActivity;

import app.heartbeat.DelayedAction;

public final class ClearPendingDismissListener implements DialogInterface.OnDismissListener {

	public final ProgressDialog dialog;
	public final DelayedAction dialogHolder;

	public ClearPendingDismissListener(ProgressDialog dialog, DelayedAction dialogHolder) {
		this.dialog = dialog;
		this.dialogHolder = dialogHolder;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (this.dialog.cancellable) {
			MainActivity activity = (MainActivity) this.dialogHolder.target;
			try {
				activity.progressDialog = null;
			} catch (Exception ex) { }
		}
	}
}

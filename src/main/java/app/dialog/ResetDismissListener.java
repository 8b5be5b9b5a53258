package app.dialog;

import android.content.DialogInterface;

/**
 * Dismiss listener that takes a signal value but does nothing on dismissal.
 */
public final class ResetDismissListener implements DialogInterface.OnDismissListener {

	public final int signal;

	public ResetDismissListener(int signal) {
		this.signal = signal;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Nothing to clean up when either kind of dialog closes
	}
}

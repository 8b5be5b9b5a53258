package app.cache;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Guards a clicked view against repeated taps: a guarded view gets tap feedback and is disabled
 * until reset, which happens by itself after a short delay (or earlier through reset(View)).
 */
public final class ClickGuard {

	/** How long a guarded view stays disabled. */
	public static final long GUARD_MS = 500L;

	public interface ClickAction {
		void dispatch();
	}

	public static void guard(View view) {
		if (view == null) {
			return;
		}
		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		view.setEnabled(false);
		view.postDelayed(new ResetRunnable(view), GUARD_MS);
	}

	/**
	 * Runs the action once for a tap; while the view is still guarded from an earlier tap the
	 * action is not run again.
	 */
	public static void guard(View view, ClickAction action) {
		// A null view still runs the action, just without a guard.
		if (view != null && !view.isEnabled()) {
			return;
		}
		// Disabled before dispatch, so a second tap within GUARD_MS (500 ms) finds the view
		// disabled and is skipped.
		guard(view);
		action.dispatch();
	}

	public static void reset(View view) {
		if (view != null) {
			// After an early reset the pending ResetRunnable still runs later and only enables the
			// view again.
			view.setEnabled(true);
		}
	}

	public static final class ResetRunnable implements Runnable {
		public final View view;

		public ResetRunnable(View view) {
			this.view = view;
		}

		@Override
		public final void run() {
			reset(this.view);
		}
	}
}

/*
 * Runnable that builds and shows a themed snackbar on the activity's root view, replacing any bar
 * already shown. The shared MainActivity.snackbar field holds the new bar, and an optional action
 * button routes clicks through ActionClickListener. The callback's onDismissed runs only when the
 * bar closes without the action having been pressed.
 */
package com.pelrelio.browser;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;

import app.browser.callbacks.ActionClickListener;
import app.cache.ThemeColors;

public final class SnackbarRunnable implements Runnable {
	public final MainActivity owner;
	public final String message;
	public final int duration;
	public final MainActivity.ActionCallback action;
	public final String actionText;

	public SnackbarRunnable(int duration, MainActivity.ActionCallback callback, MainActivity mainActivity, String msg, String action) {
		owner = mainActivity;
		message = msg;
		this.duration = duration;
		this.action = callback;
		actionText = action;
	}

	@Override
	public final void run() {
		final MainActivity mainActivity = owner;
		try {
			// Dismissing first keeps a single snackbar on screen, since the activity's snackbar
			// field is overwritten below.
			mainActivity.dismissSnackbar();
			final Snackbar snackbar = Snackbar.make(mainActivity.rootView, message, duration);
			snackbar.setDuration(duration);
			// The action color is applied to the button reached through the snackbar view's first
			// child, which relies on the Material content layout structure.
			final int actionColor = ThemeColors.getColor(2130969698);
			((SnackbarContentLayout) ((android.view.ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(actionColor);
			final Snackbar.Callback dismissCallback = new Snackbar.Callback() {

				@Override
				public void onDismissed(Snackbar transientBar, int i) {
					// sólo se avisa cuando no se pulsó la acción
					if (i == 1)
						return;
					try {
						final MainActivity.ActionCallback listener = SnackbarRunnable.this.action;
						if (listener != null)
							listener.onDismissed();
					} catch (Exception ignored) {

					}
				}

				@Override
				public void onShown(Snackbar shownBar) {

				}

			};
			snackbar.addCallback(dismissCallback);
			MainActivity browser = mainActivity;
			// Stored before show, so that dismissSnackbar in a later run can close this bar.
			browser.snackbar = snackbar;
			final String buttonLabel = actionText;
			// Without action text no button is added, and the callback then only hears about
			// dismissals.
			if (buttonLabel != null) {
				final MainActivity.ActionCallback listener = SnackbarRunnable.this.action;
				snackbar.setAction(buttonLabel, new ActionClickListener(listener, 0));
			}
			final View snackbarView = browser.snackbar.getView();
			snackbarView.setBackgroundColor(ThemeColors.getColor(2130969696));
			final TextView messageView = (TextView) snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
			messageView.setTextColor(ThemeColors.getColor(2130969697));
			browser = mainActivity;
			browser.snackbar.show();
		} catch (Exception ignored) {

		}
	}
}

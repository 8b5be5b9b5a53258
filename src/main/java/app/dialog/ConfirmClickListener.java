/*
 * Handles the buttons of the content blocking confirmation. The positive button stores the inverse
 * of the enabled flag under pref_content_blocking, writing only when the stored value (default
 * true) differs. Then, if a refresh is pending and settings exist, it marks the MainActivity for
 * exit, finishes it and clears the pending flag. Any other button only dismisses the confirmation.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.settings.BlockingSettings;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;
import com.pelrelio.browser.component.ContentBlockingDialog;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

	public final ContentBlockingDialog settingsDialog;
	public final boolean enabled;

	public ConfirmClickListener(ContentBlockingDialog settingsDialog, boolean enabled) {
		this.settingsDialog = settingsDialog;
		this.enabled = enabled;
	}

	@Override
	public final void onClick(DialogInterface dialogConfirm, int confirm) {
		ContentBlockingDialog settingsDialog = this.settingsDialog;
		if (confirm == DialogInterface.BUTTON_POSITIVE) {
			Context context = settingsDialog.getContext();
			// The flag holds the current state, so confirming flips it: built with enabled true,
			// the listener stores false.
			boolean value = !enabled;
			try {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
				if (preferences.getBoolean(context.getString(R.string.pref_content_blocking), true) != value) {
					preferences.edit().putBoolean(context.getString(R.string.pref_content_blocking), value).commit();
				}
			} catch (Exception ex) { }
			if (settingsDialog.pendingRefresh) {
				BlockingSettings settings = settingsDialog.settings;
				if (settings != null) {
					try {
						MainActivity activity = (MainActivity) settings.target;
						activity.exitRequested = true;
						activity.finish();
					} catch (Exception ex) { }
					settingsDialog.pendingRefresh = false;
				}
			}
		} else if (confirm == DialogInterface.BUTTON_NEGATIVE) {
			dialogConfirm.dismiss();
		} else {
			dialogConfirm.dismiss();
		}
	}
}

/*
 * A dismiss handler whose kind decides how target is read. Kind 0 treats it as an ActivityControl
 * and closes the activity's menus. Kind 1 treats it as a ContentBlockingDialog and, while a
 * refresh is pending, clears the activity's blockingDialog field. Any other kind rejects a
 * GeckoView media permission callback unless PromptHandler.promptHandled is set, so closing an
 * unanswered media prompt counts as a refusal.
 */
package app.dialog;

import android.content.DialogInterface;

import app.settings.BlockingSettings;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.ContentBlockingDialog;

import tabs.PromptHandler;

import org.mozilla.geckoview.GeckoSession;

public final class DismissListener implements DialogInterface.OnDismissListener {

	public final int kind;
	public final Object target;

	public DismissListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		switch (kind) {
		case 0:
			MainActivity.ActivityControl owner = (MainActivity.ActivityControl) target;
			try { 
				owner.activity.closeMenus();
			} catch(Exception ex) { }
			break;
		case 1:
			ContentBlockingDialog settingsDialog = (ContentBlockingDialog) target;
			if (settingsDialog.pendingRefresh) {
				BlockingSettings settings = settingsDialog.settings;
				try {
					((MainActivity) settings.target).blockingDialog = null;
				} catch(Exception ex) { }
			}
			break;
		default:
			if (!PromptHandler.promptHandled) {
				((GeckoSession.PermissionDelegate.MediaCallback) target).reject();
			}
			break;
		}			
	}
}

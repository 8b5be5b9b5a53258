/*
 * Button listener for a ConfirmDialog, with behaviour chosen by action. Action 0 dismisses the
 * dialog and closes the activity's menus. Action 1 opens the confirmation alert with an
 * ActionCallback of kind 5 bound to the dialog and owner. Any other value dismisses the dialog,
 * closes the menus and then runs the activity's pending action.
 */
package app.dialog;

import android.view.View;

import version.info.ActionCallback;

import com.pelrelio.browser.MainActivity;

public final class DialogActionClickListener implements View.OnClickListener {

	public final int action;
	public final ConfirmDialog dialog;
	public final MainActivity.ActivityControl owner;

	public DialogActionClickListener(ConfirmDialog dialog, MainActivity.ActivityControl owner, int action) {
		this.action = action;
		this.dialog = dialog;
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
		case 0:
			try { 
				dialog.dismiss();
				owner.activity.closeMenus();
			} catch(Exception ex) { } // something wrong with dialog!
			break;
		case 1:
			try { 
				dialog.showConfirm(new ActionCallback(5, dialog, owner));
			} catch(Exception ex) { } // something wrong with dialog!
			break;
		default:
			try { 
				dialog.dismiss();
				MainActivity activity = owner.activity;
				activity.closeMenus();
				activity.performPendingAction();
			} catch(Exception ex) { } // something wrong with dialog!
			break;
		}		
	}
}

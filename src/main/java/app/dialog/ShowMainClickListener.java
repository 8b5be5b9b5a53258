/*
 * Handles a click that sets mainScreenShown, asks MainActivity to show the main screen and shows
 * the toolbar unless it is globally hidden, then dismisses the ConfirmDialog. The inner try keeps
 * a failure in the activity steps from skipping the dismissal.
 */
package app.dialog;

import android.view.View;

import com.pelrelio.browser.MainActivity;

public final class ShowMainClickListener implements View.OnClickListener {

	public final ConfirmDialog dialog;
	public final MainActivity.ActivityControl owner;

	public ShowMainClickListener(ConfirmDialog dialog, MainActivity.ActivityControl owner) {
		this.dialog = dialog;
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		try { 
			MainActivity activity = owner.activity;
			try { 
				activity.mainScreenShown = true;
				MainActivity.showMainScreen(activity,true);
				if (! MainActivity.toolbarHidden) {
					activity.toolbar.setVisibility(View.VISIBLE);
				}
			} catch(Exception ex) { } // something wrong with activity!
			dialog.dismiss();
		} catch(Exception ex) { } // something wrong with dialog!
	}
}

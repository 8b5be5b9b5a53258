/*
 * A dialog with title, message, optional icon and progress bar, inflated from progressdialog under
 * the AppCompat dialog theme. Callers set the public fields and then call refresh to copy them
 * into the views; until refresh runs, the views keep their layout defaults.
 * ClearPendingDismissListener reads the cancellable flag when the dialog closes.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;

import androidx.appcompat.view.ContextThemeWrapper;

public final class ProgressDialog extends Dialog {

	public String title = "";
	public String message = "";
	public BitmapDrawable icon = null;
	public int progress = 0;
	public boolean cancellable = true;

	public final LinearLayout container;
	public final TextView titleView;
	public final TextView messageView;
	public final ProgressBar progressBar;
	public final ImageView iconView;

	// ----------------------------------------------------------------------------------

	public ProgressDialog(MainActivity activity) {
		super(new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Dialog));

		setContentView(R.layout.progressdialog);

		container = (LinearLayout) findViewById(R.id.progressdialogcontainer);
		titleView = (TextView) container.findViewById(R.id.progressdialogtitle);
		messageView = (TextView) container.findViewById(R.id.progressdialogmessage);
		progressBar = (ProgressBar) container.findViewById(R.id.progressdialogbar);
		iconView = (ImageView) container.findViewById(R.id.progressdialogicon);
	}

	// ----------------------------------------------------------------------------------

	public final void refresh() {
		BitmapDrawable icon = this.icon;
		// A null icon leaves whatever the view already shows instead of clearing it.
		if (icon != null) {
			iconView.setImageDrawable(icon);
		}
		titleView.setText(title);
		messageView.setText(message);
		// A progress of 0 makes the bar indeterminate; a value such as 40 shows a determinate bar
		// at that position.
		progressBar.setIndeterminate(progress == 0);
		progressBar.setProgress(progress);
	}
}

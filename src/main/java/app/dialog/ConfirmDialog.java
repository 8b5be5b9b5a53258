/*
 * A dialog whose showConfirm builds and shows a separate AppCompat alert, using the activity field
 * as its context, so activity must be assigned before the call. The alert shows the search_confirm
 * title and message. OK and Cancel both route to one DialogClickListener of kind 1 that wraps the
 * given callback. Any failure while building or showing it is swallowed and nothing is shown.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import version.info.ActionCallback;

import app.browser.callbacks.DialogClickListener;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;

public final class ConfirmDialog extends Dialog {

	public static final int DEFAULT_KIND;

	static {
		DEFAULT_KIND = 0;
	}

	public MainActivity activity;
	public String label;

	public TextView titleView;
	public TextView messageView;

	public LinearLayout buttonLayout;
	public LinearLayout contentLayout;

	public boolean pending;

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		
	}

	public final void showConfirm(ActionCallback callback) {
		try { 
			// Criação da caixa de diálogo
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.search_confirm));
			builder.setMessage(builder.getContext().getText(R.string.search_confirm_message));
			int ok = android.R.string.ok;
			DialogClickListener listener = new DialogClickListener(callback, 1);
			builder.setPositiveButton(ok, listener);
			int cancel = android.R.string.cancel;
			builder.setNegativeButton(cancel, listener);

			// Criar a mensagem
			Dialog dialog = builder.create();

			// Exibir a mensagem
			dialog.setOnDismissListener(new ResetDismissListener(0));
			dialog.show();
		} catch(Exception ex) { } // something wrong with dialog!
	}
}

package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import actions.ActionCallback;

import app.browser.callbacks.DialogClickListener;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;

/**
 * Dialog that can ask the user to confirm before a search action runs.
 */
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

	/**
	 * Asks for confirmation; OK and Cancel both go to a single listener with the given callback.
	 */
	public final void showConfirm(ActionCallback callback) {
		try { 
			// Criação da caixa de diálogo
			androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(activity);
			builder.a.d = activity.getString(R.string.search_confirm);
			builder.a.f = builder.a.a.getText(R.string.search_confirm_message);
			int ok = android.R.string.ok;
			// One listener serves both buttons and tells them apart by the button code it
			// receives.
			DialogClickListener listener = new DialogClickListener(callback, 1);
			builder.c(ok, listener);
			int cancel = android.R.string.cancel;
			builder.b(cancel, listener);

			// Criar a mensagem
			Dialog dialog = builder.a();

			// Exibir a mensagem
			dialog.setOnDismissListener(new ResetDismissListener(0));
			dialog.show();
		} catch(Exception ex) { } // something wrong with dialog!
	}
}

/*
 * When the downloads dialog closes, asks the main activity to refresh, but only if the dialog's
 * needsRefresh flag is set at that moment.
 */
package app.dialog;

import android.content.DialogInterface;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.DownloadsDialog;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
  public final DownloadsDialog owner;

  public DialogDismissListener(DownloadsDialog owner) {
    this.owner = owner;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface) {
    DownloadsDialog dialog = this.owner;
    if (dialog.needsRefresh) {
      // The refresh goes through the activity held by the dialog's callbacks.
      MainActivity.refresh(dialog.callbacks.activity);
    }
  }
}

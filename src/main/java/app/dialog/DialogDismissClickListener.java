/*
 * Closes the stored dialog when a view is clicked; a null dialog is skipped and any exception from
 * dismissing is swallowed.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
  public final Dialog dialog;

  public DialogDismissClickListener(Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    try {
      Dialog dialog = this.dialog;
      if (dialog != null) {
        dialog.dismiss();
      }
    } catch (Exception e) {
    }
  }
}

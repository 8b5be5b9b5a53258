/*
 * Click handler for a confirm button. When DialogHelper.ready is true it disables the save button
 * and the input field, passes the shared DialogHelper.minAge to the callback, then dismisses the
 * dialog; when ready is false the click does nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import version.info.ActionCallback;

public final class ConfirmClickListener2 implements View.OnClickListener {

    public final Button saveButton;
    public final EditText inputField;
    public final ActionCallback callback;
    public final Dialog dialog;

    public ConfirmClickListener2(Button saveButton, EditText inputField, ActionCallback callback, Dialog dialog) {
        this.saveButton = saveButton;
        this.inputField = inputField;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View paramAnonymousView) {
        try {
            if (DialogHelper.ready) {
                // Both views stay disabled even if the callback throws, because the catch then
                // skips the dismiss.
                saveButton.setEnabled(false);
                inputField.setEnabled(false);

                callback.saveChildAge(DialogHelper.minAge);
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

}

/*
 * Builds three custom dialogs on a MainActivity and keeps static state that the listeners in this
 * package share. DatePickerClickListener writes minAge and ConfirmClickListener2 reads it; ready
 * gates the callbacks in ConfirmClickListener2 and CancelClickListener; shown limits
 * showSingleDialog to one dialog and gates PostDismissClickListener. Each builder gives the window
 * a transparent background, drops the title and sets a layout. It then fills the title and fields,
 * styles the buttons through SpanButton and shows the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.browser.callbacks.FavoritesHolder;

import com.pelrelio.browser.ActivityRefF;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;
import com.pelrelio.browser.component.SpanButton;

public final class DialogHelper {

    /**
     * Age value sent by ConfirmClickListener2; DatePickerClickListener never stores less than 3
     * here.
     */
    public static int minAge = 3;
    /**
     * Must be true for ConfirmClickListener2 to act and for CancelClickListener to send its
     * callback.
     */
    public static boolean ready = false;
    /**
     * Set when showSingleDialog builds its dialog, and also required by PostDismissClickListener.
     */
    public static boolean shown = false;

    public static void showInputDialog(final MainActivity context, String msg, final String editTxt1, final String editTxt2, final InputCallback callback) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_input);

        TextView textTitle = (TextView) dialog.findViewById(R.id.title);
        textTitle.setText(msg);

        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);

        final EditText field1 = (EditText) dialog.findViewById(R.id.field1);
        field1.setText(editTxt1);

        final EditText field2 = (EditText) dialog.findViewById(R.id.field2);
        field2.setText(editTxt2);

        Button dialogButton = (Button) dialog.findViewById(R.id.btn_accept);
        SpanButton.setButtonSave(context, dialogButton);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String value = "";
                    String value2 = "";

                    // field1 is trimmed, but field2 is kept exactly as typed.
                    if (field1.getText().length() > 0) {
                        value = field1.getText().toString().trim();
                    }
                    if (field2.getText().length() > 0) {
                        value2 = field2.getText().toString();
                    }

                    // An empty or all-space first field leaves the dialog open and skips the
                    // callback; for example "  " trims to "" and nothing happens.
                    if (!value.equals("")) {
                        // Dismissing before the callback means a throw from onInput is swallowed
                        // with the dialog already closed.
                        dialog.dismiss();
                        callback.onInput(value, value2);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.btn_close);
        SpanButton.setButtonCancel(context, dialogButtonCancel);

        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Uses the same layout steps as showInputDialog but with dialog_edit. Saving is handed to
     * FavoriteSaveListener with both fields, the dialog and the FavoritesHolder, and cancel is
     * handed to DialogDismissClickListener.
     */
    public static void showEditDialog(final MainActivity context, String msg, String editTxt1, String editTxt2, final FavoritesHolder callback) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_edit);

        TextView header = (TextView) dialog.findViewById(R.id.title);
        header.setText(msg);

        TextView text = (TextView) dialog.findViewById(R.id.text_dialog);

        final EditText field1 = (EditText) dialog.findViewById(R.id.field1);
        field1.setText(editTxt1);

        final EditText field2 = (EditText) dialog.findViewById(R.id.field2);
        field2.setText(editTxt2);

        Button dialogButton = (Button) dialog.findViewById(R.id.btn_accept);
        SpanButton.setButtonSave(context, dialogButton);

        dialogButton.setOnClickListener(new FavoriteSaveListener(field1, field2, dialog, callback));

        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.btn_close);
        SpanButton.setButtonCancel(context, dialogButtonCancel);

        dialogButtonCancel.setOnClickListener(new DialogDismissClickListener(dialog));
        dialog.setOnDismissListener(new NoOpDismissListener());
        dialog.show();
    }

    // Shown at most once; returns null when it has already been shown
    public static Dialog showSingleDialog(final MainActivity context, final Handler handler, final ActivityRefF ref) {
        Dialog localDialog1 = null;
        // shown is set before any view work, so even if building throws later, later calls still
        // return null.
        if (!shown) {
            shown = true;
            final Dialog dialog = new Dialog(context);
            localDialog1 = dialog;
            localDialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            localDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so back presses and outside taps do not close it; closing is left to
            // the button listeners.
            localDialog1.setCancelable(false);
            localDialog1.setContentView(R.layout.dialog_full);
            ((TextView) localDialog1.findViewById(R.id.title)).setText(context.getString(R.string.title_consent));
            ((TextView) localDialog1.findViewById(R.id.text_dialog)).setVisibility(View.GONE);
            // The hint is hidden here but still passed to ConsentAcceptClickListener.
            TextView text = (TextView) localDialog1.findViewById(R.id.hint_age);
            text.setVisibility(View.GONE);

            final EditText field1 = (EditText) localDialog1.findViewById(R.id.field1);
            final EditText localEditText2 = field1;
            localEditText2.setText("");

            Button dialogButton = (Button) localDialog1.findViewById(R.id.btn_accept);
            final Button dialogButton2 = dialogButton;
            SpanButton.setButtonSave(context, dialogButton2);

            dialogButton2.setOnClickListener(new ConsentAcceptClickListener(dialogButton2, field1, text, context, dialog, ref, handler));

            Button dialogButton3 = (Button) localDialog1.findViewById(R.id.btn_close);
            Button localButton = dialogButton3;
            SpanButton.setButtonCancel(context, localButton);
            // The close button dismisses and then posts a follow-up action through ref; see
            // PostDismissClickListener.
            localButton.setOnClickListener((View.OnClickListener) new PostDismissClickListener(localDialog1, ref));

            localDialog1.setOnDismissListener(new QuietDismissListener());
            localDialog1.show();

        }
        return localDialog1;
    }

    /**
     * Receives the trimmed first field and the untrimmed second field from showInputDialog.
     */
    public interface InputCallback {

        void onInput(String input_1, String input_2);

    }

}

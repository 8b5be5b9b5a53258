package app.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.filter.FilterPreferences;

import com.pelrelio.browser.ActivityRefF;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;

import version.info.ActionCallback;

/**
 * Accept handler of the consent dialog built by DialogHelper.showSingleDialog. Accepting turns the
 * same dialog into the age step: the age hint shows, the field opens a date picker, the accept
 * button stays disabled until a date is picked and then stores the derived age
 * (ConfirmClickListener2); cancelling from then on stores the floor age (CancelClickListener).
 */
public final class ConsentAcceptClickListener implements View.OnClickListener {
    public final Button acceptButton;
    public final EditText inputField;
    public final TextView hintView;
    public final MainActivity activity;
    public final Dialog dialog;
    public final ActivityRefF host;
    public final Handler handler;

    public ConsentAcceptClickListener(Button acceptButton, EditText inputField, TextView hintView, MainActivity activity, Dialog dialog, ActivityRefF host, Handler handler) {
        this.acceptButton = acceptButton;
        this.inputField = inputField;
        this.hintView = hintView;
        this.activity = activity;
        this.dialog = dialog;
        this.host = host;
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        // A failure part way keeps the steps done so far and leaves DialogHelper.ready unchanged.
        try {
            // The stored age goes through ActionCallback.saveChildAge (activity, filter preferences).
            ActionCallback callback = new ActionCallback(0, activity, FilterPreferences.getInstance(activity));
            // The age hint shows only from this step on.
            hintView.setVisibility(View.VISIBLE);
            // The date is only picked, never typed.
            inputField.setFocusable(false);
            inputField.setOnClickListener(new DatePickerClickListener(inputField, acceptButton));
            // Stays disabled until DatePickerClickListener, which gets this button, receives a
            // picked date.
            acceptButton.setEnabled(false);
            // Replacing this listener means the next press stores the age instead of running this
            // step again.
            acceptButton.setOnClickListener(new ConfirmClickListener2(acceptButton, inputField, callback, dialog));
            // From here on, closing stores the floor age instead of only dismissing the dialog.
            dialog.findViewById(R.id.btn_close).setOnClickListener(new CancelClickListener(dialog, callback));
            // Set only after every listener has been replaced.
            DialogHelper.ready = true;
        } catch (Exception ignored) {
        }
    }
}

/*
 * Handles a dialog click for one of three kinds of request, chosen by mode. The three untyped
 * fields change meaning with the mode. Mode 0 confirms a text prompt with an EditText's text. Mode
 * 1 gathers the selected choices from a choice adapter and confirms a choice prompt. Any other
 * mode grants a media permission with the sources picked in two spinners. Every branch casts the
 * fields, so the constructor arguments must match the mode or the click throws ClassCastException.
 */
package app.browser.favicon;

import tabs.PromptHandler;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class PromptClickListener implements DialogInterface.OnClickListener {

    /**
     * In mode 1, result holds the GeckoResult, prompt holds the ChoiceAdapter and input holds the
     * ChoicePrompt.
     */
    public final Object result;    
    public final Object prompt;
    public final Object input;

    public final int mode;

    /**
     * Fixes mode 1 and stores the adapter passed as title in prompt, and the choice prompt in
     * input.
     */
    public PromptClickListener(PromptHandler.ChoiceAdapter title, GeckoResult shouldChangeResult, GeckoSession.PromptDelegate.ChoicePrompt prompt) {
        this.mode = 1;
        this.prompt = title;
        this.result = shouldChangeResult;
        this.input = prompt;
    }

    /**
     * The field names do not follow the parameter names. Mode 0 expects (GeckoResult, TextPrompt,
     * EditText). Other modes expect (video Spinner, audio Spinner, MediaCallback).
     */
    public PromptClickListener(Object dialog, Object editText, Object prompt, int mode) {
        this.mode = mode;
        this.result = dialog;
        this.prompt = editText;
        this.input = prompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                final String input = ((EditText)this.input).getText().toString();
                final GeckoSession.PromptDelegate.PromptResponse response = ((GeckoSession.PromptDelegate.TextPrompt)prompt).confirm(input);
                ((GeckoResult)result).complete(response);
                break;
            }
            case 1: {
                PromptHandler.ChoiceAdapter adapter = (PromptHandler.ChoiceAdapter)prompt;
                
                // Walks every adapter item and keeps the ids of selected items in adapter order.
                // If nothing is selected, an empty array is confirmed.
                ArrayList<String> selected = new ArrayList<>(adapter.getCount());
                for (int i = 0; i < adapter.getCount(); i++) {
                    final PromptHandler.ChoiceItem item = (PromptHandler.ChoiceItem) adapter.getItem(i);
                    if (item.selected) {
                        selected.add(item.choice.id);
                    }
                }
                final String[] results = selected.toArray(new String[selected.size()]);
                final GeckoSession.PromptDelegate.PromptResponse response = ((GeckoSession.PromptDelegate.ChoicePrompt)input).confirm(results);

                ((GeckoResult)result).complete(response);
                break;
            }
            default:
                final Spinner videoSpinner = (Spinner)result;
                // A null spinner gives a null source, so only the other source is passed to the
                // grant.
                final GeckoSession.PermissionDelegate.MediaSource video = (videoSpinner != null) ? (GeckoSession.PermissionDelegate.MediaSource) videoSpinner.getSelectedItem() : null;
                final Spinner audioSpinner = (Spinner)prompt;
                final GeckoSession.PermissionDelegate.MediaSource audio = (audioSpinner != null) ? (GeckoSession.PermissionDelegate.MediaSource) audioSpinner.getSelectedItem() : null;
                // Sets the static PromptHandler.promptHandled flag before the callback is granted.
                PromptHandler.promptHandled = true;
                ((GeckoSession.PermissionDelegate.MediaCallback) input).grant(video, audio);
                break;
        }
    }
}

/*
 * Handles the confirm button of an authentication dialog. It reads the typed text and completes
 * the pending GeckoResult with the AuthPrompt's answer: a username and password, or just the
 * password for a password-only prompt.
 */
package app.browser.favicon;

import android.content.DialogInterface;
import android.widget.EditText;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class AuthClickListener implements DialogInterface.OnClickListener {
    public final EditText usernameField;
    public final int flags;
    public final GeckoResult result;
    public final GeckoSession.PromptDelegate.AuthPrompt prompt;
    public final EditText passwordField;

    public AuthClickListener(EditText usernameField, int flags, GeckoResult result, GeckoSession.PromptDelegate.AuthPrompt authPrompt, EditText passwordField) {
        this.usernameField = usernameField;
        this.flags = flags;
        this.result = result;
        this.prompt = authPrompt;
        this.passwordField = passwordField;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        CharSequence text = this.usernameField.getText();
        // The empty string is the password default and also the username fallback when the
        // username field returns null text.
        String password = "";
        String username = text != null ? text.toString() : password;
        int authFlags = this.flags;
        GeckoResult geckoResult = this.result;
        GeckoSession.PromptDelegate.AuthPrompt authPrompt = this.prompt;
        EditText editText = this.passwordField;
        // Flag 8 marks a password-only prompt.
        if ((authFlags & 8) == 0) {
            // Runs when bit 8 is clear: for example flags 1 gives 1 & 8 = 0, so the username is
            // sent together with the password field's current text.
            geckoResult.complete(authPrompt.confirm(username, editText.getText().toString()));
            return;
        }
        // In this branch a null password text falls back to the empty string instead of being
        // converted directly.
        CharSequence text2 = editText.getText();
        if (text2 != null) {
            password = text2.toString();
        }
        geckoResult.complete(authPrompt.confirm(password));
    }
}

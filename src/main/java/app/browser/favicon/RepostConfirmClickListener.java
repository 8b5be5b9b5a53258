/*
 * Completes a repost-confirmation prompt from a dialog button. Kind 0 denies the resubmission and
 * any other kind allows it, so one class serves both buttons, told apart by the kind given at
 * construction.
 */
package app.browser.favicon;

import android.content.DialogInterface;

import org.mozilla.geckoview.AllowOrDeny;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class RepostConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final GeckoResult result;
    public final GeckoSession.PromptDelegate.RepostConfirmPrompt prompt;

    public RepostConfirmClickListener(GeckoResult result, GeckoSession.PromptDelegate.RepostConfirmPrompt repostConfirmPrompt, int kind) {
        this.kind = kind;
        this.result = result;
        this.prompt = repostConfirmPrompt;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        AllowOrDeny allowOrDeny;
        // Only 0 maps to DENY, so kind 1 or any other value allows the repost.
        switch (this.kind) {
            case 0:
                allowOrDeny = AllowOrDeny.DENY;
                break;
            default:
                allowOrDeny = AllowOrDeny.ALLOW;
                break;
        }
        this.result.complete(this.prompt.confirm(allowOrDeny));
    }
}

/*
 * Completes a pending GeckoView prompt result when the user taps a dialog button, with the int
 * mode choosing how the tap is read. Mode 0 confirms a before-unload prompt with ALLOW and mode 1
 * confirms it with DENY, whatever button was tapped. Any other mode treats the prompt as a button
 * prompt and maps the tapped button to a response. The result and prompt are captured at
 * construction, so each click completes the result it was built with.
 */
package app.browser.favicon;

import android.content.DialogInterface;

import org.mozilla.geckoview.AllowOrDeny;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class BeforeUnloadClickListener implements DialogInterface.OnClickListener {

    public final GeckoResult result;
    public final GeckoSession.PromptDelegate.BasePrompt prompt;

    /**
     * Chooses the onClick branch and also decides which prompt subtype the prompt field is cast
     * to.
     */
    public final int mode;

    public BeforeUnloadClickListener(GeckoResult result, GeckoSession.PromptDelegate.BasePrompt prompt, int mode) {
        this.mode = mode;
        this.result = result;
        this.prompt = prompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                AllowOrDeny allowOrDeny = AllowOrDeny.ALLOW;
                // Modes 0 and 1 require a BeforeUnloadPrompt here, otherwise the cast throws
                // ClassCastException.
                GeckoSession.PromptDelegate.PromptResponse resp = ((GeckoSession.PromptDelegate.BeforeUnloadPrompt)prompt).confirm(allowOrDeny);
                result.complete(resp);
                break;
            }

            case 1: {
                AllowOrDeny deny = AllowOrDeny.DENY;
                GeckoSession.PromptDelegate.PromptResponse resp = ((GeckoSession.PromptDelegate.BeforeUnloadPrompt)prompt).confirm(deny);
                result.complete(resp);
                break;
            }
            default: {
                GeckoResult geckoResult = result;
                GeckoSession.PromptDelegate.ButtonPrompt buttonPrompt = (GeckoSession.PromptDelegate.ButtonPrompt)prompt;
                // The positive button confirms with 0, the negative button with 2, and any other
                // button value (for example neutral) dismisses the prompt.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    geckoResult.complete(buttonPrompt.confirm(0));
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    geckoResult.complete(buttonPrompt.confirm(2));
                } else {
                    geckoResult.complete(buttonPrompt.dismiss());
                }
            }
        }
    }
}

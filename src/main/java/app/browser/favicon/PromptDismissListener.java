/*
 * Answers a prompt as dismissed when its dialog closes. If a click has already completed the
 * prompt, isComplete is true and nothing happens, which keeps the GeckoResult from being completed
 * a second time.
 */
package app.browser.favicon;

import android.content.DialogInterface;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class PromptDismissListener implements DialogInterface.OnDismissListener {
    public final GeckoSession.PromptDelegate.BasePrompt prompt;
    public final GeckoResult result;

    public PromptDismissListener(GeckoSession.PromptDelegate.BasePrompt basePrompt, GeckoResult result) {
        this.prompt = basePrompt;
        this.result = result;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        GeckoSession.PromptDelegate.BasePrompt basePrompt = this.prompt;
        if (!basePrompt.isComplete()) {
            this.result.complete(basePrompt.dismiss());
        }
    }
}

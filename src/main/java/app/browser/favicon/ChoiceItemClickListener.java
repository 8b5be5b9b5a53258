/*
 * Handles a tap on a row of a choice prompt dialog. For a menu prompt (type 1), a row whose choice
 * has sub-items closes the current dialog and opens a nested one through showChoiceDialog. The
 * nested dialog reuses the same prompt and GeckoResult, so the eventual pick still answers the
 * original request. Any other row confirms its own choice and closes the dialog.
 */
package app.browser.favicon;

import tabs.PromptHandler;
import android.view.View;
import android.widget.AdapterView;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * The PromptHandler used only to open the nested dialog for a menu row with sub-items.
     */
    public final PromptHandler flags;
    public final PromptHandler.ChoiceAdapter adapter;
    public final int type;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final GeckoSession session;
    public final GeckoSession.PromptDelegate.ChoicePrompt prompt;
    public final GeckoResult result;

    public ChoiceItemClickListener(PromptHandler flags, PromptHandler.ChoiceAdapter adapter, int type, androidx.appcompat.app.AlertDialog dialog, GeckoSession session, GeckoSession.PromptDelegate.ChoicePrompt prompt, GeckoResult result) {
        this.flags = flags;
        this.adapter = adapter;
        this.type = type;
        this.dialog = dialog;
        this.session = session;
        this.prompt = prompt;
        this.result = result;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        PromptHandler.ChoiceItem item = this.adapter.getItem(i);
        int choiceType = this.type;
        GeckoResult geckoResult = this.result;
        GeckoSession.PromptDelegate.ChoicePrompt choicePrompt = this.prompt;
        // Menu entries with sub-items open a nested choice dialog.
        if (choiceType == 1) {
            final GeckoSession.PromptDelegate.ChoicePrompt.Choice[] items = item.choice.items;
            if (items != null) {
                // The dismiss listener is cleared before dismiss() so any dismiss handling
                // attached to this dialog does not run while the prompt and result move on to the
                // nested dialog.
                this.dialog.setOnDismissListener(null);
                this.dialog.dismiss();
                this.flags.showChoiceDialog(this.session, item.label, null, choiceType, items, choicePrompt, geckoResult);
                return;
            }
        }
        // Reached for a non-menu type, or for a menu row with null sub-items. Completing before
        // dismiss lets any dismiss handling see the prompt as already answered.
        geckoResult.complete(choicePrompt.confirm(item.choice));
        this.dialog.dismiss();
    }
}

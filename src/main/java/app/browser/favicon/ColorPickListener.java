/*
 * Answers a color prompt when an entry in a color list is tapped. It reads the color at the tapped
 * position, formats it as a hex string, confirms the prompt with it and closes the dialog. The
 * adapter, prompt, result and dialog are all captured at construction.
 */
package app.browser.favicon;

import tabs.PromptHandler;
import android.view.View;
import android.widget.AdapterView;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class ColorPickListener implements AdapterView.OnItemClickListener {

    public final GeckoResult result;
    public final GeckoSession.PromptDelegate.ColorPrompt prompt;
    public final PromptHandler.ColorAdapter colors;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ColorPickListener(GeckoResult result, GeckoSession.PromptDelegate.ColorPrompt prompt, PromptHandler.ColorAdapter colors, androidx.appcompat.app.AlertDialog dialog) {
        this.result = result;
        this.prompt = prompt;
        this.colors = colors;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The adapter item must be an Integer. Masking keeps the low 24 bits, dropping alpha, and
        // %06x pads to six lowercase digits, so 0xFF00FF80 becomes "#00ff80".
        String format = String.format("#%06x", Integer.valueOf(0xFFFFFF & ((Integer)colors.getItem(position)).intValue()));
        result.complete(prompt.confirm(format));
        // Dismissal comes after completion, so the response is already sent when the dialog
        // closes.
        dialog.dismiss();
    }
}

/*
 * Keeps a multi-select list's model in step with its rows: on each row click, the clicked
 * CheckedTextView's checked state is copied into the selected flag of the ChoiceItem at that
 * position.
 */
package app.browser.favicon;

import tabs.PromptHandler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

public final class CheckedItemClickListener implements AdapterView.OnItemClickListener {
    public final PromptHandler.ChoiceAdapter adapter;

    public CheckedItemClickListener(PromptHandler.ChoiceAdapter choiceAdapter) {
        this.adapter = choiceAdapter;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        ((PromptHandler.ChoiceItem) this.adapter.getItem(i)).selected = ((CheckedTextView) view).isChecked();
    }
}

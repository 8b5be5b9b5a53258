/*
 * Adapts GeckoView media sources for a spinner. Each position shows a caller-supplied label when a
 * labels array is given, and the source's own name otherwise. The closed view and the drop-down
 * rows use the same choice, so both show matching text.
 */
package app.browser.favicon;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.mozilla.geckoview.GeckoSession;

public final class MediaSourceAdapter extends ArrayAdapter<GeckoSession.PermissionDelegate.MediaSource> {
    /**
     * When non-null, this is indexed by position and so needs at least as many entries as the
     * adapter has items; with three sources, for example, labels[2] names the third one.
     */
    public final String[] labels;

    public MediaSourceAdapter(ContextThemeWrapper contextThemeWrapper, String[] labels) {
        super(contextThemeWrapper, android.R.layout.simple_spinner_item);
        this.labels = labels;
    }

    @Override // android.widget.BaseAdapter, android.widget.ArrayAdapter
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        View dropDownView = super.getDropDownView(i, view, viewGroup);
        if (dropDownView != null) {
            GeckoSession.PermissionDelegate.MediaSource mediaSource = getItem(i);
            TextView textView = (TextView) dropDownView;
            String[] names = this.labels;
            textView.setText(names != null ? names[i] : mediaSource.name);
        }
        return dropDownView;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = super.getView(i, view, viewGroup);
        if (view2 != null) {
            GeckoSession.PermissionDelegate.MediaSource mediaSource = getItem(i);
            TextView textView = (TextView) view2;
            String[] names = this.labels;
            textView.setText(names != null ? names[i] : mediaSource.name);
        }
        return view2;
    }
}

/*
 * Handles long presses. Codes 0 and 1 open the back or forward history list on the activity while
 * the view is visible; any other code starts a drag of the favorites item stored in the view's
 * tag.
 */
package app.browser.callbacks;

import android.content.ClipData;
import android.view.View;

import app.filter.HistoryMode;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.ext.Favorites;

/**
 * Long-click handler: history lists for the back and forward buttons, dragging for favorites.
 */
public final class ActionLongClickListener implements View.OnLongClickListener {
    public final int action;
    /**
     * Only codes 0 and 1 cast this to MainActivity; the drag branch never reads it.
     */
    public final Object activity;

    public ActionLongClickListener(Object activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("all")
    public final boolean onLongClick(View v) {
        // True consumes the long press. A hidden back or forward view returns false, while the
        // drag branch returns true even when the drag throws.
        boolean result = true;
        switch (action) {
            default: {
                try {
                    Favorites.Item data = (Favorites.Item) v.getTag();
                    // The clip carries the item's uri as plain text labelled value, and the item
                    // itself goes as the drag's local state for the drop target.
                    v.startDragAndDrop(ClipData.newPlainText("value", data.uri), new View.DragShadowBuilder(v), data, 0);
                } catch (Exception e) {
                }
                break;
            }
            case 1: {
                final MainActivity a = (MainActivity) activity;
                if (v.getVisibility() == View.VISIBLE) {
                    a.showHistory(HistoryMode.FORWARD);
                } else {
                    result = false;
                }
                break;
            }
            case 0: {
                final MainActivity a = (MainActivity) activity;
                if (v.getVisibility() == View.VISIBLE) {
                    a.showHistory(HistoryMode.BACK);
                } else {
                    result = false;
                }
                break;
            }
        }
        return result;
    }
}

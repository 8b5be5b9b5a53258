package com.pelrelio.browser.component;

import android.view.View;

import app.browser.callbacks.FavoritesDragListener;

/**
 * Long press on a row's namespace icon (tagged with the row position): asks the favorites
 * listener to show the namespace dialog for that row.
 */
public final class DragLongClickListener implements View.OnLongClickListener {
    public final DragListView.DragAdapter adapter;

    public DragLongClickListener(DragListView.DragAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Any failure, such as a missing tag, a stale position or a listener of another type,
        // returns false and leaves the long press unconsumed.
        try {
            DragListView listView = adapter.view.get();
            if (listView != null && listView.listener != null) {
                // The tag must be the Integer row position set when the row was bound.
                int position = (Integer) view.getTag();
                DragListView.DragItem item = (DragListView.DragItem) adapter.items.get(position);
                ((FavoritesDragListener) listView.listener).confirmNamespaceRemoval(item.namespace);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}

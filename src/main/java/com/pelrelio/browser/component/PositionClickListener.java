/*
 * Selects a card when its text area is tapped, rebinds every card and passes the new position to
 * each registered listener's onItemAdded.
 */
package com.pelrelio.browser.component;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    public final HorizontalImagesAdapter holder;
    public final int position;

    public PositionClickListener(HorizontalImagesAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        final HorizontalImagesView images = holder.viewRef.get();

        if (images != null) {
            // A tap on the current card does nothing unless canSelectCurrent is set.
            if (images.index != this.position || images.canSelectCurrent) {
                images.index = this.position;
                images.adapter.notifyDataSetChanged();

                for (HorizontalImagesView.ItemChangeListener listener : images.itemChangeListeners) {
                    listener.onItemAdded(this.position);
                }
            }
        }
    }
}

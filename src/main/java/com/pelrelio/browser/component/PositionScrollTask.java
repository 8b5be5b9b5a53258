/*
 * Runs after a selected card is bound and posts a DispatchRunnable onto the recycler view's queue
 * for that position, unless the images view is gone.
 */
package com.pelrelio.browser.component;

import app.dialog.DispatchRunnable;

public final class PositionScrollTask implements Runnable {
    public final HorizontalImagesAdapter holder;
    public final int position;

    public PositionScrollTask(HorizontalImagesAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        final HorizontalImagesView images = holder.viewRef.get();

        if (images != null) {
            images.recyclerView.post(new DispatchRunnable(images, position, 0));
        }
    }
}

package com.pelrelio.browser.component;

import base.BrowserActivity;
import dialog.TabEntry;
import tasks.ThumbnailFailureTask;
import ui.BitmapConverter;

import android.graphics.Bitmap;

/**
 * On failure the thumbnail work moves to the UI thread, since the failure may be reported off it.
 */
public final class ThumbnailCallback
    implements BitmapConverter.BitmapCallback {
    public  final TabEntry entry;
    public  final BrowserActivity activity;

    public ThumbnailCallback( TabEntry tabEntry,  BrowserActivity activity) {
        entry = tabEntry;
        this.activity = activity;
    }

    @Override
    public final void onBitmapLoaded( Bitmap bitmap) {
        // A null bitmap leaves the entry's current thumbnail in place.
        if (bitmap != null) {
            entry.setThumbnail(bitmap);
        }
    }

    @Override
    public final void onBitmapFailed( Bitmap bitmap) {
        activity.runOnUiThread(new ThumbnailFailureTask(this, bitmap, 3, false));
    }
}

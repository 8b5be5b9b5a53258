/*
 * Receives the outcome of an asynchronous icon load for one tab strip entry. A loaded non-null
 * bitmap replaces the entry's icon; a failure hands the bitmap to a ThumbnailFailureTask run on
 * the activity's UI thread.
 */
package com.pelrelio.browser.component;

import com.pelrelio.browser.MainActivity;
import tasks.ThumbnailFailureTask;
import app.cache.ImageCache;

import android.graphics.Bitmap;

public final class ThumbnailCallback
    implements ImageCache.BitmapCallback {
    public  final ImageItem entry;
    public  final MainActivity activity;

    public ThumbnailCallback( ImageItem tabEntry,  MainActivity activity) {
        entry = tabEntry;
        this.activity = activity;
    }

    @Override
    public final void onBitmapLoaded( Bitmap bitmap) {
        // A null bitmap leaves the entry's current icon, such as the default set by addItem.
        if (bitmap != null) {
            entry.setIcon(bitmap);
        }
    }

    @Override
    public final void onBitmapFailed( Bitmap bitmap) {
        activity.runOnUiThread(new ThumbnailFailureTask(this, bitmap, 3, false));
    }
}

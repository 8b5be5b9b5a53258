package com.pelrelio.browser.component;

import android.graphics.Bitmap;

import app.cache.ImageCache;

/**
 * Hands a bitmap that arrived off the UI thread back to the callback's display path, on the UI
 * thread.
 */
public final class BitmapDisplayRunnable implements Runnable {
    public final ImageCache.BitmapCallback callback;
    public final Bitmap bitmap;

    public BitmapDisplayRunnable(ImageCache.BitmapCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // Runs the callback on whichever thread executes this runnable, so it has to be posted to
        // the UI thread.
        callback.onBitmapLoaded(bitmap);
    }
}

/*
 * Receives bitmaps from the image cache for one tab and applies them on the UI thread through
 * BitmapApplyTask: mode 1 for a loaded bitmap, mode 0 for one delivered on failure.
 */
package com.pelrelio.browser;

import android.graphics.Bitmap;

import app.browser.callbacks.BitmapApplyTask;
import app.cache.ImageCache;
import app.filter.SessionInfo;

/**
 * Hands bitmaps delivered by the image cache to the UI thread for a tab.
 */
public final class ThumbnailCallbackImpl implements ImageCache.BitmapCallback {
    public final MainActivity activity;
    public final SessionInfo session;

    public ThumbnailCallbackImpl(MainActivity activity, SessionInfo session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap is dropped, so nothing is posted.
        if (bitmap != null) {
            MainActivity a = activity;
            a.runOnUiThread(new BitmapApplyTask(this, bitmap, session, 1));
        }
    }

    @Override
    public final void onBitmapFailed(Bitmap bitmap) {
        // A failure can still deliver a bitmap; only a non-null one is posted.
        if (bitmap != null) {
            MainActivity a = activity;
            a.runOnUiThread(new BitmapApplyTask(this, bitmap, session, 0));
        }
    }
}

package tasks;

import android.graphics.Bitmap;

import com.pelrelio.browser.component.TabBar;
import com.pelrelio.browser.component.ThumbnailCallback;

/**
 * Runs on the UI thread for an icon that was reported through the failure path: a bitmap that did
 * arrive is still set on the strip entry and the tab strip redrawn; a null one leaves the entry as
 * it is.
 */
public final class ThumbnailFailureTask implements Runnable {
    public final ThumbnailCallback callback;
    public final Bitmap bitmap;
    public final int kind;
    public final boolean flag;

    public ThumbnailFailureTask(ThumbnailCallback callback, Bitmap bitmap, int kind, boolean flag) {
        this.callback = callback;
        this.bitmap = bitmap;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void run() {
        try {
            // The bitmap is handed to the entry even when null, so the callback must accept null;
            // only a real bitmap leads to a redraw.
            callback.onBitmapLoaded(bitmap);
            TabBar bar = callback.activity.tabBar;
            // A tab bar or strip not yet built skips the redraw instead of throwing; the entry
            // keeps the bitmap either way.
            if (bitmap != null && bar != null && bar.tabStrip != null) {
                bar.tabStrip.adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }
}

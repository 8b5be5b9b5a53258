package app.browser.callbacks;

import android.graphics.Bitmap;

/**
 * Receives the bitmap of a capture loaded by ImageCache.CaptureLoadTask.
 */
public interface CaptureCallback {
    /**
     * Receives the bitmap once the capture has been loaded.
     */
    void onCaptured(Bitmap bitmap);
}

/*
 * Receives the Bitmap from a GeckoView pixel capture. A non-null bitmap is copied, as a mutable
 * bitmap of the same config, into the tab's favicon field, and onResult(true) follows; a null
 * bitmap still reports true.
 */
package com.pelrelio.geckobrowser.gecko;

import app.browser.favicon.GeckoTabSession;

import android.graphics.Bitmap;

import org.mozilla.geckoview.GeckoResult;

public final class ScreenshotValueCallback
        implements GeckoResult.OnValueListener {
    public final GeckoTabSession tab;
    public final GeckoTabManager.OnCaptureResult callback;

    public ScreenshotValueCallback(
            GeckoTabSession geckoTabSession, GeckoTabManager.OnCaptureResult onCaptureResult) {
        this.tab = geckoTabSession;
        this.callback = onCaptureResult;
    }

    @Override // org.mozilla.geckoview.GeckoResult.OnValueListener
    public final GeckoResult onValue(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        GeckoTabManager.OnCaptureResult onCaptureResult = this.callback;
        try {
            if (bitmap != null) {
                // The copy gives the tab its own bitmap. If copying or the true callback throws,
                // the catch reports false instead.
                this.tab.favicon = bitmap.copy(bitmap.getConfig(), true);
            }
            onCaptureResult.onResult(true);
            return null;
        } catch (Exception unused) {
            onCaptureResult.onResult(false);
            return null;
        }
    }
}

/*
 * Turns a failed GeckoResult, such as the pixel capture in captureScreenshot, into onResult(false)
 * on the wrapped OnCaptureResult. Exceptions from the callback itself are swallowed, and null is
 * returned either way.
 */
package com.pelrelio.geckobrowser.gecko;

import org.mozilla.geckoview.GeckoResult;

public final class ExceptionCallback
        implements GeckoResult.OnExceptionListener<Throwable> {
    public final GeckoTabManager.OnCaptureResult callback;

    public ExceptionCallback(GeckoTabManager.OnCaptureResult onCaptureResult) {
        this.callback = onCaptureResult;
    }

    @Override // org.mozilla.geckoview.GeckoResult.OnExceptionListener
    public final GeckoResult<Throwable> onException(Throwable th) {
        try {
            this.callback.onResult(false);
            return null;
        } catch (Exception unused) {
            return null;
        }
    }
}

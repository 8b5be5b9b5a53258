/*
 * Reports a cancelled capture to the wrapped OnCaptureResult as true, the same as a success. An
 * exception thrown by the callback is swallowed, and the cancellation result is null either way.
 */
package com.pelrelio.geckobrowser.gecko;

import org.mozilla.geckoview.GeckoResult;

public final class CancelCallback
        implements GeckoResult.CancellationDelegate {
    public final GeckoTabManager.OnCaptureResult callback;

    public CancelCallback(GeckoTabManager.OnCaptureResult onCaptureResult) {
        this.callback = onCaptureResult;
    }

    @Override // org.mozilla.geckoview.GeckoResult.CancellationDelegate
    public final GeckoResult<Boolean> cancel() {
        try {
            this.callback.onResult(true);
            return null;
        } catch (Exception unused) {
            return null;
        }
    }
}

/*
 * Answers a permission dialog button. Kind 0 rejects the request and completes the result with 2;
 * any other kind grants it and completes with 1. The Callback may be null, in which case only the
 * result is completed, so whoever waits on the GeckoResult learns the choice either way.
 */
package app.browser.favicon;

import android.content.DialogInterface;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class PermissionClickListener implements DialogInterface.OnClickListener {

    /**
     * 0 selects the reject path; every other value acts as grant.
     */
    public final int kind;
    public final GeckoSession.PermissionDelegate.Callback callback;
    public final GeckoResult result;

    public PermissionClickListener(GeckoSession.PermissionDelegate.Callback callback, GeckoResult result, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.result = result;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                GeckoSession.PermissionDelegate.Callback callback = this.callback;
                if (callback != null) {
                    callback.reject();
                }
                this.result.complete(2);
                return;
            default:
                GeckoSession.PermissionDelegate.Callback callback2 = this.callback;
                if (callback2 != null) {
                    callback2.grant();
                }
                this.result.complete(1);
                return;
        }
    }
}

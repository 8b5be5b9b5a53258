/*
 * Feeds GeckoResult completions back into a WebExtensionDelegate, acting both as a Consumer whose
 * behavior depends on kind and as an OnValueListener for single-extension results. Kind 0 expects
 * a list of extensions and registers each one. Any other kind clears the delegate's current
 * extension and session and refreshes its actions with null. onValue registers one extension and
 * passes it on unchanged, so the rest of the chain still receives the value.
 */
package app.browser.favicon;

import java.util.List;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.WebExtension;

public final class ExtensionUpdateTask implements GeckoResult.Consumer, GeckoResult.OnValueListener {
    public final int kind;
    public final WebExtensionDelegate delegate;

    public ExtensionUpdateTask(WebExtensionDelegate webExtensionDelegate, int kind) {
        this.kind = kind;
        this.delegate = webExtensionDelegate;
    }

    @Override // org.mozilla.geckoview.GeckoResult.Consumer
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                List<WebExtension> list = (List) value;
                WebExtensionDelegate webExtensionDelegate = this.delegate;
                // A null list registers nothing and is treated as a normal completion.
                if (list != null) {
                    for (final WebExtension webExtension : list) {
                        webExtensionDelegate.registerExtension(webExtension);
                    }
                    return;
                }
                return;
            default:
                WebExtensionDelegate webExtensionDelegate2 = this.delegate;
                webExtensionDelegate2.currentExtension = null;
                webExtensionDelegate2.currentSession = null;
                webExtensionDelegate2.updateActions(null);
                return;
        }
    }

    @Override // org.mozilla.geckoview.GeckoResult.OnValueListener
    public final GeckoResult onValue(Object value) {
        final WebExtension webExtension = (WebExtension) value;
        WebExtensionDelegate webExtensionDelegate = this.delegate;
        if (webExtension != null) {
            webExtensionDelegate.registerExtension(webExtension);
        }
        return GeckoResult.fromValue(webExtension);
    }
}

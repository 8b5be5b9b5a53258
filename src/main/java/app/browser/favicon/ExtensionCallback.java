package app.browser.favicon;

import org.mozilla.geckoview.WebExtension;

/**
 * Told when a web extension has been registered (installed or found) and is ready to use.
 */
public interface ExtensionCallback {
    /**
     * The extension passed in is the one just installed or found.
     */
    void onExtensionReady(WebExtension webExtension);
}

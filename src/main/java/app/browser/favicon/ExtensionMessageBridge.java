/*
 * Adapts the favicon loader's callback to the extension handler. Each ready icon's tab URL and
 * href are passed unchanged to handleFavicon.
 */
package app.browser.favicon;

import com.pelrelio.geckobrowser.gecko.MidessExtension;

public final class ExtensionMessageBridge implements FaviconLoader.FaviconCallback {
    public final MidessExtension.MidessExtensionHandler listener;

    public ExtensionMessageBridge(MidessExtension.MidessExtensionHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onIconReady(String gk_tab_url, String gk_favicon_href) {
        listener.handleFavicon(gk_tab_url, gk_favicon_href);
    }
}

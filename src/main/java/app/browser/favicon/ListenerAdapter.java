/*
 * Adapts FaviconLoader's FaviconCallback to a MidessExtensionHandler by forwarding the host and
 * icon URL to onFaviconLoaded. A null handler is allowed and turns the callback into a no-op,
 * which lets requestIcon start a task with no listener.
 */
package app.browser.favicon;

import app.browser.favicon.FaviconLoader.FaviconCallback;
import com.pelrelio.geckobrowser.gecko.MidessExtension.MidessExtensionHandler;

public final class ListenerAdapter implements FaviconCallback {
    public final MidessExtensionHandler listener;

    public ListenerAdapter(MidessExtensionHandler listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void onIconReady(String host, String iconUrl) {
        MidessExtensionHandler handler = this.listener;
        if (handler != null) {
            handler.onFaviconLoaded(host, iconUrl);
        }
    }
}

/*
 * Connects Gecko runtime callbacks to the tab manager: runtime shutdown sets the manager's
 * initialized flag, and each non-null extension delivered through accept is registered with the
 * manager's web extension delegate.
 */
package app.browser.favicon;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.WebExtension;

public final class ExtensionDelegate implements GeckoResult.Consumer<WebExtension>, GeckoRuntime.Delegate {
	public final GeckoTabManager tabManager;

	public ExtensionDelegate(GeckoTabManager instance) {
		tabManager = instance;
	}

	@Override
	public final void onShutdown() {
		tabManager.initialized = true;
	}

	@Override
	public final void accept(WebExtension extension) {
		if (extension != null) {
			tabManager.webExtensionDelegate.registerExtension(extension);
		}
	}
}

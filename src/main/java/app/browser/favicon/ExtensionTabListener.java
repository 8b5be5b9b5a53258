/*
 * Declares the tab operations that web-extension code can call, each with a no-op default so an
 * implementer overrides only what it supports. Every method that returns a value gives null by
 * default, which callers must treat as no tab or no session.
 */
package app.browser.favicon;

import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.WebExtension;

public interface ExtensionTabListener {
    default GeckoTabSession createTab(WebExtension.CreateTabDetails createTabDetails) {
        return null;
    }

    default void onReset() {
    }

    default void updateTab(GeckoTabSession geckoTabSession, WebExtension.UpdateTabDetails updateTabDetails) {
    }

    default void closeTab(GeckoTabSession geckoTabSession) {
    }

    default GeckoSession getSession() {
        return null;
    }

    default GeckoTabSession findTab(GeckoSession geckoSession) {
        return null;
    }

    default GeckoTabSession getActiveTab() {
        return null;
    }
}

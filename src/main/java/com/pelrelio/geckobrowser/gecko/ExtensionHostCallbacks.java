/*
 * Lets the extension side tell the tab manager that its tabs changed. When the manager has a
 * browser delegate, an ExtensionTask of kind 1 is posted to the main-thread handler.
 */
package com.pelrelio.geckobrowser.gecko;

import app.browser.favicon.ExtensionTask;

public final class ExtensionHostCallbacks {
    public final GeckoTabManager manager;

    public ExtensionHostCallbacks(GeckoTabManager manager) {
        this.manager = manager;
    }

    public final void notifyTabsChanged() {
        GeckoTabManager manager = this.manager;
        try {
            if (manager.browserDelegate != null) {
                GeckoTabManager.mainHandler.post(new ExtensionTask(this, 1));
            }
        } catch (Exception unused) {
        }
    }
}

// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

import android.content.Context;

/** The engine runtime: its settings, web extension controller and storage controller. */
public class GeckoRuntime {
    public interface Delegate {
        void onShutdown();
    }

    final Context context;
    final GeckoRuntimeSettings settings;
    final WebExtensionController webExtensionController;
    final StorageController storageController;
    WebNotificationDelegate webNotificationDelegate;
    Delegate delegate;
    int orientation;

    GeckoRuntime(Context context, GeckoRuntimeSettings settings) {
        this.context = context;
        this.settings = settings != null ? settings : new GeckoRuntimeSettings.Builder().build();
        this.webExtensionController = new WebExtensionController(this);
        this.storageController = new StorageController();
    }

    /**
     * Each call builds a new runtime here; GeckoView allows only one runtime per process.
     */
    public static GeckoRuntime create(Context context, GeckoRuntimeSettings settings) {
        return new GeckoRuntime(context, settings);
    }

    public GeckoRuntimeSettings getSettings() {
        return this.settings;
    }

    public WebExtensionController getWebExtensionController() {
        return this.webExtensionController;
    }

    public StorageController getStorageController() {
        return this.storageController;
    }

    public void setWebNotificationDelegate(WebNotificationDelegate delegate) {
        this.webNotificationDelegate = delegate;
    }

    public WebNotificationDelegate getWebNotificationDelegate() {
        return this.webNotificationDelegate;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public Delegate getDelegate() {
        return this.delegate;
    }

    /** The device orientation the app reports (a Configuration.ORIENTATION_* value). */
    public void orientationChanged(int newOrientation) {
        this.orientation = newOrientation;
    }
}

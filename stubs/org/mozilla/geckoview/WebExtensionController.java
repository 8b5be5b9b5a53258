// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * Installs, lists, updates and removes web extensions in its own in-memory registry (nothing fetches or
 * runs them). An extension's id comes from its manifest for the app's own assets, else it is the one
 * given, or for a URL its file name without the ".xpi".
 */
public class WebExtensionController {
    public interface DebuggerDelegate {
        default void onExtensionListUpdated() {
        }
    }

    public interface PromptDelegate {
        default GeckoResult<AllowOrDeny> onInstallPrompt(WebExtension extension) {
            return null;
        }
    }

    final GeckoRuntime runtime;
    final LinkedHashMap<String, WebExtension> extensions = new LinkedHashMap<>();
    DebuggerDelegate debuggerDelegate;
    PromptDelegate promptDelegate;
    GeckoSession activeTab;

    WebExtensionController(GeckoRuntime runtime) {
        this.runtime = runtime;
    }

    public void setDebuggerDelegate(DebuggerDelegate delegate) {
        this.debuggerDelegate = delegate;
    }

    public DebuggerDelegate getDebuggerDelegate() {
        return this.debuggerDelegate;
    }

    public void setPromptDelegate(PromptDelegate delegate) {
        this.promptDelegate = delegate;
    }

    public PromptDelegate getPromptDelegate() {
        return this.promptDelegate;
    }

    /**
     * The id in the extension's manifest.json when it is one of the app's assets
     * (resource://android/assets/...), else the id given, or a URL's file name without ".xpi".
     */
    String idFor(String location) {
        String assets = "resource://android/assets/";
        if (location.startsWith(assets) && this.runtime.context != null) {
            String path = location.substring(assets.length());
            if (path.length() > 0 && !path.endsWith("/")) {
                path = path + "/";
            }
            try (java.io.InputStream in = this.runtime.context.getAssets().open(path + "manifest.json")) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                org.json.JSONObject manifest = new org.json.JSONObject(out.toString("UTF-8"));
                org.json.JSONObject settings = manifest.optJSONObject("browser_specific_settings");
                if (settings == null) {
                    settings = manifest.optJSONObject("applications");
                }
                org.json.JSONObject gecko = settings != null ? settings.optJSONObject("gecko") : null;
                String id = gecko != null ? gecko.optString("id", null) : null;
                if (id != null && !id.isEmpty()) {
                    return id;
                }
            } catch (Exception e) {
                // no readable manifest: fall back to the location's name
            }
        }
        if (location.contains("://") || location.startsWith("/")) {
            String name = Uri.parse(location).getLastPathSegment();
            if (name == null || name.isEmpty()) {
                name = location;
            }
            return name.endsWith(".xpi") ? name.substring(0, name.length() - 4) : name;
        }
        return location;
    }

    /** Installs by id or URL; asks the prompt delegate first, a DENY fails the install. */
    public GeckoResult<WebExtension> install(final String location) {
        final GeckoResult<WebExtension> result = new GeckoResult<>();
        final String id = idFor(location);
        WebExtension existing;
        synchronized (this) {
            existing = this.extensions.get(id);
        }
        final WebExtension extension = existing != null ? existing
                : new WebExtension(location, id, "moz-extension://" + UUID.randomUUID() + "/");
        GeckoResult<AllowOrDeny> allowed = this.promptDelegate != null ? this.promptDelegate.onInstallPrompt(extension) : null;
        if (allowed == null) {
            allowed = GeckoResult.allow();
        }
        allowed.accept(new GeckoResult.Consumer<AllowOrDeny>() {
            @Override
            public void accept(AllowOrDeny answer) {
                if (answer == AllowOrDeny.DENY) {
                    // A denied prompt fails with IllegalStateException here; GeckoView fails the
                    // install with WebExtension.InstallException.
                    result.completeExceptionally(new IllegalStateException("Installation of " + id + " was cancelled"));
                    return;
                }
                register(extension);
                result.complete(extension);
            }
        }, new GeckoResult.Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                result.completeExceptionally(error);
            }
        });
        return result;
    }

    /** Registers a built-in extension under the given id (kept if already there). */
    public GeckoResult<WebExtension> ensureBuiltIn(String uri, String id) {
        WebExtension extension;
        synchronized (this) {
            extension = this.extensions.get(id);
        }
        if (extension == null) {
            extension = new WebExtension(uri, id, "moz-extension://" + UUID.randomUUID() + "/");
            register(extension);
        }
        return GeckoResult.fromValue(extension);
    }

    void register(WebExtension extension) {
        synchronized (this) {
            this.extensions.put(extension.id, extension);
        }
        listUpdated();
    }

    void listUpdated() {
        if (this.debuggerDelegate != null) {
            this.debuggerDelegate.onExtensionListUpdated();
        }
    }

    public GeckoResult<List<WebExtension>> list() {
        synchronized (this) {
            return GeckoResult.fromValue((List<WebExtension>) new ArrayList<>(this.extensions.values()));
        }
    }

    /** The registered extension (there is no newer version to fetch); null when it is not installed. */
    public GeckoResult<WebExtension> update(WebExtension extension) {
        WebExtension registered;
        synchronized (this) {
            registered = extension != null ? this.extensions.get(extension.id) : null;
        }
        if (registered != null) {
            listUpdated();
        }
        // Gives back the installed extension here; GeckoView's update resolves with null when no
        // newer version exists.
        return GeckoResult.fromValue(registered);
    }

    public GeckoResult<Void> uninstall(WebExtension extension) {
        WebExtension removed;
        synchronized (this) {
            removed = this.extensions.remove(extension.id);
        }
        if (removed == null) {
            return GeckoResult.fromException(new IllegalStateException(extension.id + " is not installed"));
        }
        listUpdated();
        return GeckoResult.fromValue(null);
    }

    /** The tab extensions see as active. */
    public void setTabActive(GeckoSession session, boolean active) {
        if (active) {
            this.activeTab = session;
        } else if (this.activeTab == session) {
            this.activeTab = null;
        }
    }
}

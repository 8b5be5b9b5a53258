// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

import android.os.Bundle;

/** The runtime's settings: kept values, read back by the app. */
public class GeckoRuntimeSettings {
    Bundle extras;
    boolean remoteDebuggingEnabled;
    boolean pauseForDebugger;
    boolean consoleOutput;
    boolean debugLogging;
    boolean forceUserScalableEnabled;
    boolean aboutConfigEnabled;
    int preferredColorScheme;
    String configFilePath;
    float fontSizeFactor = 1.0f;
    int networkDnsSecure;
    ContentBlocking.Settings contentBlocking = new ContentBlocking.Settings();

    GeckoRuntimeSettings() {
    }

    public float getFontSizeFactor() {
        return this.fontSizeFactor;
    }

    /**
     * Any factor is kept here; GeckoView rejects a negative one with IllegalArgumentException.
     */
    public GeckoRuntimeSettings setFontSizeFactor(float factor) {
        this.fontSizeFactor = factor;
        return this;
    }

    public GeckoRuntimeSettings setRemoteDebuggingEnabled(boolean enabled) {
        this.remoteDebuggingEnabled = enabled;
        return this;
    }

    public ContentBlocking.Settings getContentBlocking() {
        return this.contentBlocking;
    }

    /** Secure DNS mode (the app stores 0 or 1 and its "startdns" preference). */
    public int getNetworkDnsSecure() {
        return this.networkDnsSecure;
    }

    public GeckoRuntimeSettings setNetworkDnsSecure(int mode) {
        this.networkDnsSecure = mode;
        return this;
    }

    public static class Builder {
        final GeckoRuntimeSettings settings = new GeckoRuntimeSettings();

        public Builder() {
        }

        public Builder extras(Bundle extras) {
            this.settings.extras = extras;
            return this;
        }

        public Builder remoteDebuggingEnabled(boolean enabled) {
            this.settings.remoteDebuggingEnabled = enabled;
            return this;
        }

        public Builder pauseForDebugger(boolean enabled) {
            this.settings.pauseForDebugger = enabled;
            return this;
        }

        public Builder consoleOutput(boolean enabled) {
            this.settings.consoleOutput = enabled;
            return this;
        }

        public Builder debugLogging(boolean enabled) {
            this.settings.debugLogging = enabled;
            return this;
        }

        public Builder forceUserScalableEnabled(boolean enabled) {
            this.settings.forceUserScalableEnabled = enabled;
            return this;
        }

        public Builder contentBlocking(ContentBlocking.Settings settings) {
            this.settings.contentBlocking = settings;
            return this;
        }

        public Builder preferredColorScheme(int scheme) {
            this.settings.preferredColorScheme = scheme;
            return this;
        }

        public Builder aboutConfigEnabled(boolean enabled) {
            this.settings.aboutConfigEnabled = enabled;
            return this;
        }

        public Builder configFilePath(String path) {
            this.settings.configFilePath = path;
            return this;
        }

        public GeckoRuntimeSettings build() {
            return this.settings;
        }
    }
}

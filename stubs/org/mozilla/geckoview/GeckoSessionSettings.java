// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

/** A session's settings: kept values, read back by the app. */
public class GeckoSessionSettings {
    boolean usePrivateMode;
    boolean fullAccessibilityTree;
    String userAgentOverride;
    boolean allowJavascript = true;
    boolean suspendMediaWhenInactive;
    boolean useTrackingProtection;
    int viewportMode;
    int userAgentMode;
    String contextId;

    GeckoSessionSettings() {
    }

    public int getViewportMode() {
        return this.viewportMode;
    }

    public void setViewportMode(int mode) {
        this.viewportMode = mode;
    }

    /** 0 mobile, 1 desktop. */
    public void setUserAgentMode(int mode) {
        this.userAgentMode = mode;
    }

    public void setUserAgentOverride(String userAgent) {
        this.userAgentOverride = userAgent;
    }

    public boolean getFullAccessibilityTree() {
        return this.fullAccessibilityTree;
    }

    public static class Builder {
        final GeckoSessionSettings settings = new GeckoSessionSettings();

        public Builder() {
        }

        public Builder usePrivateMode(boolean flag) {
            this.settings.usePrivateMode = flag;
            return this;
        }

        public Builder fullAccessibilityTree(boolean flag) {
            this.settings.fullAccessibilityTree = flag;
            return this;
        }

        public Builder userAgentOverride(String userAgent) {
            this.settings.userAgentOverride = userAgent;
            return this;
        }

        public Builder allowJavascript(boolean flag) {
            this.settings.allowJavascript = flag;
            return this;
        }

        public Builder suspendMediaWhenInactive(boolean flag) {
            this.settings.suspendMediaWhenInactive = flag;
            return this;
        }

        public Builder useTrackingProtection(boolean flag) {
            this.settings.useTrackingProtection = flag;
            return this;
        }

        public Builder viewportMode(int mode) {
            this.settings.viewportMode = mode;
            return this;
        }

        public Builder userAgentMode(int mode) {
            this.settings.userAgentMode = mode;
            return this;
        }

        public Builder contextId(String contextId) {
            this.settings.contextId = contextId;
            return this;
        }

        /**
         * Returns the same object every time, so later builder calls change settings already
         * built; GeckoView returns a copy.
         */
        public GeckoSessionSettings build() {
            return this.settings;
        }
    }
}

// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

public class ContentBlocking {

    /** Content blocking settings of a runtime; the categories are bit masks, as the app passes them. */
    public static class Settings {
        /**
         * Only stored: nothing here blocks a resource or raises a BlockEvent, unlike GeckoView.
         */
        int antiTracking;
        int safeBrowsing;
        int cookieBehavior;
        int enhancedTrackingProtectionLevel;
        boolean strictSocialTrackingProtection;

        Settings() {
        }

        public int getEnhancedTrackingProtectionLevel() {
            return this.enhancedTrackingProtectionLevel;
        }

        public boolean getStrictSocialTrackingProtection() {
            return this.strictSocialTrackingProtection;
        }

        public Settings setStrictSocialTrackingProtection(boolean enabled) {
            this.strictSocialTrackingProtection = enabled;
            return this;
        }

        public static class Builder {
            final Settings settings = new Settings();

            public Builder() {
            }

            public Builder antiTracking(int categories) {
                this.settings.antiTracking = categories;
                return this;
            }

            public Builder safeBrowsing(int categories) {
                this.settings.safeBrowsing = categories;
                return this;
            }

            public Builder cookieBehavior(int behavior) {
                this.settings.cookieBehavior = behavior;
                return this;
            }

            public Builder enhancedTrackingProtectionLevel(int level) {
                this.settings.enhancedTrackingProtectionLevel = level;
                return this;
            }

            public Settings build() {
                return this.settings;
            }
        }
    }

    /** One blocked or loaded resource of a page, with the categories that matched it. */
    public static class BlockEvent {
        public final String uri;
        final int antiTrackingCategory;
        final int safeBrowsingCategory;
        final int cookieBehaviorCategory;

        public BlockEvent(String uri, int antiTrackingCategory, int safeBrowsingCategory, int cookieBehaviorCategory) {
            this.uri = uri;
            this.antiTrackingCategory = antiTrackingCategory;
            this.safeBrowsingCategory = safeBrowsingCategory;
            this.cookieBehaviorCategory = cookieBehaviorCategory;
        }

        public int getAntiTrackingCategory() {
            return this.antiTrackingCategory;
        }

        public int getSafeBrowsingCategory() {
            return this.safeBrowsingCategory;
        }

        public int getCookieBehaviorCategory() {
            return this.cookieBehaviorCategory;
        }
    }

    public interface Delegate {
        default void onContentBlocked(GeckoSession session, BlockEvent event) {
        }

        default void onContentLoaded(GeckoSession session, BlockEvent event) {
        }
    }
}

package icons;

import app.sessions.JsonNode;

import favicon.IconLookup;
import favicon.IconType;

/**
 * Looks for icons under well-known names on a site's host: each candidate is fetched and kept
 * when the server answers with an image.
 */
public final class IconFinder {
    public final JsonNode client;

    public IconFinder(JsonNode client) {
        this.client = client;
    }

    /**
     * The icon at the candidate's name on the host of siteUrl, or null when there is none.
     */
    public IconInfo probe(String siteUrl, IconCandidate candidate) {
        // invoke returns Object, so the cast assumes the lookup yields an IconInfo or null.
        return (IconInfo) new IconLookup(this, siteUrl, 3).invoke(candidate);
    }

    /**
     * A name to try at the root of the host, with the icon type, sizes and precomposed flag it
     * stands for.
     */
    public static final class IconCandidate {
        public final IconType kind;
        /**
         * Taken relative to the root of the site's host.
         */
        public final String name;
        public final String sizes;
        /**
         * Holds the precomposed flag, not a rel string; kind.rel carries the rel value.
         */
        public final boolean rel;

        public IconCandidate(IconType kind, String name, String sizes, boolean rel) {
            this.kind = kind;
            this.name = name;
            this.sizes = sizes;
            this.rel = rel;
        }
    }
}

// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

/**
 * Find in page. No page text reaches the stand-in, so a search finds no match: current 0, total 0.
 */
public class SessionFinder {
    public static final class Result extends GeckoSession.FinderResult {
        Result(int current, int total) {
            super(current, total);
        }
    }

    final GeckoSession session;
    String searchString;
    int displayFlags;

    SessionFinder(GeckoSession session) {
        this.session = session;
    }

    /** searchString null repeats the last search; flags 1 searches backwards. */
    public GeckoResult<Result> find(String searchString, int flags) {
        if (searchString != null) {
            this.searchString = searchString;
        }
        return GeckoResult.fromValue(new Result(0, 0));
    }

    public void clear() {
        this.searchString = null;
    }

    public void setDisplayFlags(int flags) {
        this.displayFlags = flags;
    }
}

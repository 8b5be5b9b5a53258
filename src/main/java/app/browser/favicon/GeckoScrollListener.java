/*
 * Scroll delegate whose only callback does nothing, so scroll changes are ignored.
 */
package app.browser.favicon;

import org.mozilla.geckoview.GeckoSession;

public final class GeckoScrollListener implements GeckoSession.ScrollDelegate {
    @Override
    public void onScrollChanged(GeckoSession session, int scrollX, int scrollY) {
    }
}

// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

import android.app.Activity;

/** The text selection action delegate the app sets on each session; it keeps its activity. */
public class BasicSelectionActionDelegate implements GeckoSession.SelectionActionDelegate {
    protected final Activity mActivity;

    /**
     * Only kept; shows no toolbar.
     */
    public BasicSelectionActionDelegate(Activity activity) {
        this.mActivity = activity;
    }
}

/*
 * Forwards each CustomGeckoView gesture to the tab manager's UI thread as a UiActionTask with its
 * own number. Pull-to-top also clears the view's dragging flag first.
 */
package com.pelrelio.geckobrowser.gecko;

import app.browser.favicon.UiActionTask;

public final class TabActionsListener implements CustomGeckoView.Actions {
    public final GeckoTabManager tab;


    public TabActionsListener(GeckoTabManager tab) {
        this.tab = tab;
    }

    @Override
    public void onPullUp() {
        this.tab.postToUi(new UiActionTask(this, 5));
    }

    @Override
    public void onPullDown() {
        this.tab.postToUi(new UiActionTask(this, 0));
    }

    @Override
    public void onTouchCancel() {
        this.tab.postToUi(new UiActionTask(this, 2));
    }

    @Override
    public void onEdgeSwipeBack() {
        this.tab.postToUi(new UiActionTask(this, 4));
    }

    @Override
    public void onEdgeSwipeForward() {
        this.tab.postToUi(new UiActionTask(this, 1));
    }

    @Override
    public void onPullToTop() {
        try {
            // With dragging false, further ACTION_MOVE events in this gesture are ignored until
            // the next ACTION_DOWN. swiping is already true, so ACTION_UP sends no cancel.
            this.tab.geckoView.dragging = false;
            this.tab.postToUi(new UiActionTask(this, 3));
        } catch (Exception ignored) { }
    }

}

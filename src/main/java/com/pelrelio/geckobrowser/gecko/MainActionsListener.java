/*
 * Routes gestures from CustomGeckoView to the tab manager. Pulls and touch cancel post a
 * MenuActionTask with their own number to the UI. Edge swipes call browserDelegate directly on the
 * calling thread and ignore any exception.
 */
package com.pelrelio.geckobrowser.gecko;

import app.browser.favicon.MenuActionTask;

public final class MainActionsListener implements CustomGeckoView.Actions {
    public final GeckoTabManager tab;


    public MainActionsListener(GeckoTabManager tab) {
        this.tab = tab;
    }

    @Override
    public void onPullUp() {
        this.tab.postToUi(new MenuActionTask(this, 0));
    }

    @Override
    public void onPullDown() {
        this.tab.postToUi(new MenuActionTask(this, 2));
    }

    @Override
    public void onTouchCancel() {
        this.tab.postToUi(new MenuActionTask(this, 1));
    }

    @Override
    public void onEdgeSwipeBack() {
        try {
            this.tab.browserDelegate.swipeBack();
        } catch (Exception ignored){}
    }

    @Override
    public void onEdgeSwipeForward() {
        try {
            this.tab.browserDelegate.swipeForward();
        } catch (Exception ignored){}
    }

    @Override
    public void onPullToTop() {
    }

}

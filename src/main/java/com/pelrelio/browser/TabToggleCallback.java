/*
 * Once the tab whose override flag was toggled is ready, binds it and its current URI to the
 * activity and refreshes the toolbar; exceptions are swallowed.
 */
package com.pelrelio.browser;

import app.filter.SessionInfo;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

/** Callback after toggling permission flag for a tab. */
public final class TabToggleCallback implements GeckoTabManager.OnTabReady {
    public final TabActions tabActions; public final SessionInfo info;
    public TabToggleCallback(TabActions t, SessionInfo s) { this.tabActions = t; this.info = s; }
    @Override public final void onReady() {
        TabActions t = tabActions; SessionInfo s = info;
        try {
            // The URI is read when onReady runs, not when the callback was built.
            String url = s.session.getCurrentUri();
            MainActivity.bindSession(s, t.activity, url);
            t.activity.updateToolbar();
        } catch (Exception ignored) {}
    }
}

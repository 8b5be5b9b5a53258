/*
 * Once the tab is ready, binds it and its current URI to the activity, shows the URI in the
 * address bar and schedules DelayedAction mode 6 a hundred milliseconds later.
 */
package com.pelrelio.browser;

import app.heartbeat.DelayedAction;
import app.filter.SessionInfo;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

/** Callback that shows a tab once it is ready. */
public final class TabSwitchCallback implements GeckoTabManager.OnTabReady {
    public final TabActions tabActions; public final SessionInfo info;
    public TabSwitchCallback(TabActions t, SessionInfo s) { this.tabActions = t; this.info = s; }
    @Override public final void onReady() {
        SessionInfo s = info; TabActions t = tabActions;
        try {
            String url = s.session.getCurrentUri(); MainActivity a = t.activity;
            MainActivity aa = t.activity;
            try {
                MainActivity.bindSession(s, a, url);
                aa.updateAddressBar(0, url);
                // In full screen the toolbar is left as it is, and full screen is exited instead.
                if (!aa.inFullScreen) aa.updateToolbar();
                else MainActivity.exitFullScreen(aa);
                // The delayed action is queued after the tab is bound and only if none of the
                // steps before it threw.
                aa.handler.postDelayed(new DelayedAction(this, 6), 100);
            } catch (Exception ignored) {}
        } catch (Exception ignored) {}
    }
}

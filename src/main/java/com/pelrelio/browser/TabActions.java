/*
 * Carries out per-tab commands that pick a tab by index into SessionRegistry.getTabList(). The
 * setting commands read or change per-URL entries in the shared GeckoTabManager.appSettings, then
 * call selectTabAsync with a callback that rebinds the activity to the tab once it is ready;
 * reloadTab only makes that call. selectTab instead passes the indexed tab to
 * closeTabAndSelectNext and rebinds to whatever becomes current, and adjustZoom changes only the
 * text size. Every command swallows exceptions, so an out-of-range index ends it at the lookup.
 */
package com.pelrelio.browser;

import java.util.ArrayList;

import app.browser.callbacks.ActionTask;
import app.dialog.ZoomDirection;
import app.browser.favicon.SessionRegistry;
import app.browser.favicon.SiteMode;
import app.browser.favicon.SiteSettings;
import app.filter.SessionInfo;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

/** Holds implementation of all tab commands. */
public final class TabActions {
    public final MainActivity activity;

    public TabActions(MainActivity activity) { this.activity = activity; }

    /** Switch to a different tab by index. */
    public final void selectTab(int index) {
        try {
            MainActivity a = activity;
            // Taken before the close, so a count of 1 is seen as closing the last tab, which then
            // needs a fresh tab.
            boolean isSingle = MainActivity.tabManager.getTabCount() == 1;
            ArrayList<SessionInfo> sessions = SessionRegistry.getTabList();
            SessionInfo next = sessions.get(index);
            GeckoTabManager gtm = MainActivity.tabManager;
            try {
                // A failure here is swallowed, and the rebinding below still runs.
                gtm.closeTabAndSelectNext(next.session);
            } catch (Exception closeEx) {}
            try {
                if (isSingle) {
                    a.prepareNewTab();
                    a.handler.post(a.syncRunnable);
                    a.updateToolbar();
                } else {
                    SessionInfo current = MainActivity.tabManager.getCurrentTabInfo();
                    String loadUrl = current.session.getCurrentUri();
                    MainActivity.bindSession(current, a, loadUrl);
                    a.updateAddressBar(0, loadUrl);
                    a.handler.post(a.syncRunnable);
                }
                a.refreshTabs();
                // ActionTask mode 0 runs 100 ms after the rebinding steps have been queued.
                a.handler.postDelayed(new ActionTask(this, 0), (long) 100);
            } catch (Exception notifyEx) {}
        } catch (Exception ignored) {}
    }

    /** Reload a specific tab. */
    public final void reloadTab(int index) {
        try {
            ArrayList<SessionInfo> sessions = SessionRegistry.getTabList();
            SessionInfo target = sessions.get(index);
            GeckoTabManager gtm = MainActivity.tabManager;
            // Once the manager reports the tab ready, the callback rebinds it and updates the
            // address bar.
            gtm.selectTabAsync(target, new TabSwitchCallback(this, target));
        } catch (Exception ignored) {}
    }

    /** Toggle the permission flag for a tab. */
    public final void toggleSiteFlag(int index, String url) {
        try {
            ArrayList<SessionInfo> sessions = SessionRegistry.getTabList();
            SiteSettings flags = GeckoTabManager.appSettings;
            // The flag is flipped before the index lookup, so an out-of-range index still changes
            // it but selects no tab.
            boolean current = flags.getBoolPermission(url);
            flags.setBoolPermission(url, !current);
            SessionInfo target = sessions.get(index);
            GeckoTabManager gtm2 = MainActivity.tabManager;
            gtm2.selectTabAsync(target, new TabToggleRefreshCallback(this, target));
        } catch (Exception ignored) {}
    }

    /** Cycle the view mode for a tab. */
    public final void cycleSiteMode(int index, String url) {
        try {
            ArrayList<SessionInfo> sessions = SessionRegistry.getTabList();
            SiteSettings flags = GeckoTabManager.appSettings;
            int modeValue = flags.getZoomLevel(url);
            // Values step from 2 to 1, from 1 to 0, and from anything else (0 included) to 2,
            // giving the cycle 0, 2, 1, 0.
            int nextMode = 2;
            switch (modeValue) {
                case 1:
                    nextMode = 0;
                    break;
                case 2:
                    nextMode = 1;
                    break;
            }
            flags.setZoomLevel(nextMode, url);
            SessionInfo target = sessions.get(index);
            GeckoTabManager gtm2 = MainActivity.tabManager;
            gtm2.selectTabAsync(target, new TabModeCallback(this, target));
        } catch (Exception ignored) {}
    }

    /** Apply user-agent settings for a tab. */
    public final void applySiteSettings(int index, String url) {
        try {
            ArrayList<SessionInfo> sessions = SessionRegistry.getTabList();
            SiteSettings flags = GeckoTabManager.appSettings;
            SiteMode uaType = flags.getUserAgentType(url);
            boolean renderMode = flags.getFlagPermission(url);
            // Default and Desktop UA types pass true to applySiteState and all others pass false;
            // the current flag permission is passed unchanged.
            boolean useDesktopUA = uaType == SiteMode.Default ||
                                   uaType == SiteMode.Desktop;
            MainActivity a = activity;
            if (useDesktopUA) {
                MainActivity.applySiteState(a, url, renderMode, true);
            } else {
                MainActivity.applySiteState(a, url, renderMode, false);
            }
            SessionInfo target = sessions.get(index);
            GeckoTabManager gtm2 = MainActivity.tabManager;
            gtm2.selectTabAsync(target, new TabReloadCallback(this, target));
        } catch (Exception ignored) {}
    }

    /** Toggle allow-override for desktop. */
    public final void toggleOverride(int index, String url) {
        try {
            ArrayList<SessionInfo> sessions = SessionRegistry.getTabList();
            SiteSettings flags = GeckoTabManager.appSettings;
            // The flag permission is inverted and stored, then applied with true only for the
            // Override or OverrideDesktop UA types.
            boolean current = !flags.getFlagPermission(url);
            flags.setFlagPermission(url, current);
            SiteMode uaType = flags.getUserAgentType(url);
            boolean isDesktop = uaType == SiteMode.Override ||
                                uaType == SiteMode.OverrideDesktop;
            MainActivity a = activity;
            MainActivity.applySiteState(a, url, current, isDesktop);
            SessionInfo target = sessions.get(index);
            GeckoTabManager gtm2 = MainActivity.tabManager;
            gtm2.selectTabAsync(target, new TabToggleCallback(this, target));
        } catch (Exception ignored) {}
    }

    /** Adjust zoom level in/out. */
    public final void adjustZoom(int index, ZoomDirection zoomDirection) {
        try {
            ArrayList<SessionInfo> sessions = SessionRegistry.getTabList();
            SessionInfo selected = sessions.get(index);
            String domain = selected.getDisplayUrl();
            // Example: from 1.0, down gives 0.9 and up gives 1.1; down from 0.5 or up from 1.3
            // resets to 1.0.
            float current = MainActivity.tabManager.getFontSize();
            int ordinal = zoomDirection.ordinal();
            float target;
            // First constant steps down, third steps up; anything else or out of range resets
            if (ordinal == 0) {
                if (current >= 0.6f) target = current - 0.1f;
                else target = 1.0f;
            } else if (ordinal == 2 && current <= 1.2f) {
                target = current + 0.1f;
            } else {
                target = 1.0f;
            }
            // Nothing is stored when the target equals the current size, for example a reset while
            // the size is already 1.0.
            if (current == target) return;
            SiteSettings flags = GeckoTabManager.appSettings;
            // The value is saved under the tab's display URL before the live font size changes.
            flags.setTextZoom(domain, target);
            MainActivity.tabManager.setFontSize(target);
        } catch (Exception ignored) {}
    }
}

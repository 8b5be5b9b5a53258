/*
 * Reacts to browser session events for MainActivity: retries after an error, applies page theme
 * colours, decides navigation requests, builds context menus, passes on tab state changes and
 * handles history swipes. Each method reads the shared static MainActivity.tabManager or the
 * per-URL settings in GeckoTabManager.appSettings, then calls back into the held activity. Steps
 * that touch the UI go through the activity's handler or runOnUiThread, often as small task
 * objects carrying a numeric mode, so they run on the UI thread whatever thread calls in. Most
 * methods wrap their body in a catch-all, so a failing step ends that method quietly instead of
 * propagating.
 */
package com.pelrelio.browser;

import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import app.blacklist.BlacklistDatabase;
import app.browser.callbacks.DelayedPostTask;
import app.browser.callbacks.TabStateTask;
import app.browser.callbacks.UriLoadTask;
import app.dispatch.TaskRunnable;
import app.browser.favicon.ContextMenuClickListener;
import app.browser.favicon.GeckoTabSession;
import app.browser.favicon.SessionRegistry;
import app.filter.ErrorInfo;
import app.filter.SessionInfo;
import app.util.UrlUtils;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.MidessSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.geckoview.GeckoSession;

/**
 * Handles session events for the main activity.
 */
public final class BrowserDelegate {

    /**
     * The activity whose handler, views and helpers every method here drives.
     */
    public final MainActivity activity;

    public BrowserDelegate(MainActivity a) { this.activity = a; }

    /**
     * Acts only when no load is in progress: it clears pending state, refreshes the toolbar and
     * inspects the current tab's error. refreshChrome runs whether or not a load is in progress,
     * and also after a failure in the inner block, since that block has its own catch.
     */
    public final void retryAfterError() {
        MainActivity a = activity;
        try {
            if (!a.isLoading()) {
                a.clearPendingState();
                a.updateToolbar();

                try {
                    SessionInfo currentSession = MainActivity.tabManager.getCurrentTabInfo();
                    ErrorInfo errorInfo = null;
                    // A tab without a session leaves errorInfo null, which skips both error
                    // checks.
                    if (currentSession.session != null) {
                        errorInfo = currentSession.session.getErrorInfo();
                    }
                    if (errorInfo != null) {
                        currentSession.session.getCurrentUri();
                        // A missing error object counts as category 0, which matches neither
                        // branch below.
                        int errorCat = errorInfo.error != null ? errorInfo.error.category : 0;
                        // Both checks are independent, so one error can open the wireless settings
                        // and also show the error page.
                        if (errorCat == 4) {
                            a.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                        int errorCode = errorInfo.getErrorCode();
                        // Codes 37 and 69 close any popups and show the error page.
                        if (errorCode == 37 || errorCode == 69) {
                            a.dismissPopups();
                            a.showErrorPage(true);
                        }
                    }
                } catch (Exception ignored) {}
            }
            a.refreshChrome();
        } catch (Exception ignored) {}
    }

    /**
     * Sets the theme colour for the tab's URL from the session JSON's background_color, and skips
     * the update when no usable colour is found.
     */
    public final void applyBackgroundColor(SessionInfo info) {
        JSONObject json = info.session.sessionJson;
        String bgColor = null;
        if (json != null) {
            try {
                // getString throws when the key is absent, and the catch below turns that into no
                // colour.
                bgColor = json.getString("background_color");
                // The strings null and transparent in any case, and the empty string, count as no
                // colour; for example TRANSPARENT leaves bgColor null.
                if (bgColor == null || bgColor.toLowerCase().equals("null") ||
                        bgColor.equals("") || bgColor.toLowerCase().equals("transparent")) {
                    bgColor = null;
                }
            } catch (JSONException ignored) {}
        }

        MidessSession tabSession = MidessSession.getInstance(activity);
        if (tabSession != null && bgColor != null) {
            String url = info.getDisplayUrl();
            try {
                tabSession.updateTheme(url, bgColor, true);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Schedules TaskRunnable mode 7 ten milliseconds later, only when the tab has a URL and
     * getZoomLevel returns 2 for it; any other value does nothing.
     */
    public final void postDelayedCheck(SessionInfo info) {
        try {
            String url = info.getDisplayUrl();
            int displayMode = GeckoTabManager.appSettings.getZoomLevel(url);
            if (url != null && displayMode == 2) {
                activity.handler.postDelayed(new TaskRunnable(7, this, info), 10);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Looks up the tab session registered under the given string, closes it, selects the next tab,
     * then rebinds the activity to whichever tab is now current. An unknown id returns with
     * nothing changed.
     */
    public final void openUrl(String url) {
        try {
            SessionInfo info = null;
            try {
                GeckoTabSession gts = SessionRegistry.findById(url);
                if (gts != null) info = new SessionInfo(gts);
            } catch (Exception ignored) {}

            if (info == null) return;

            // Counted before the close, because closing changes the count; 1 here means the last
            // tab is being closed.
            boolean isSingleTab = MainActivity.tabManager.getTabCount() == 1;

            GeckoTabManager gtm = MainActivity.tabManager;
            try {
                gtm.closeTabAndSelectNext(info.session);
            } catch (Exception closeEx) {}

            MainActivity a = activity;
            try {
                // With the last tab gone, a fresh tab is prepared; otherwise the newly current tab
                // and its URI are bound and shown in the address bar. The sync runnable is posted
                // on both paths.
                if (isSingleTab) {
                    a.prepareNewTab();
                    a.handler.post(a.syncRunnable);
                    a.updateToolbar();
                } else {
                    SessionInfo newInfo = MainActivity.tabManager.getCurrentTabInfo();
                    String currentUrl = newInfo.session.getCurrentUri();
                    MainActivity.bindSession(newInfo, a, currentUrl);
                    a.updateAddressBar(0, currentUrl);
                    a.handler.post(a.syncRunnable);
                }
                a.refreshTabs();
            } catch (Exception notifyEx) {}
        } catch (Exception ignored) {}
    }

    /**
     * Builds a link dialog for element type 0 and an image dialog for type 1; any other type shows
     * nothing.
     */
    public final void showContextMenu(SessionInfo info, GeckoSession.ContentDelegate.ContextElement ctxElement) {
        try {
            String title = "";
            AlertDialog contextDialog = null;
            MainActivity a = activity;

            switch (ctxElement.type) {
                case 0:
                    title = a.getResources().getString(R.string.title_link);
                    // The heading prefers the link's title and falls back to its URI.
                    if (ctxElement.title != null) title = title + ": " + ctxElement.title;
                    else title = title + ": " + ctxElement.linkUri;
                    AlertDialog.Builder linkBuilder = new AlertDialog.Builder(a);
                    linkBuilder.setTitle(title);
                    final String linkHref = ctxElement.linkUri;
                    CharSequence[] linkItems = a.getResources().getStringArray(R.array.link_functions);
                    boolean linkEditable = ctxElement.title != null;
                    // Item 2 is dropped when the element has neither a link nor a source URI, and
                    // item 1 when it has no title; position 2 is removed first so that its removal
                    // cannot shift the later one.
                    if (linkHref == null && ctxElement.srcUri == null)
                        linkItems = MainActivity.removeItem(linkItems, 2);
                    if (!linkEditable)
                        linkItems = MainActivity.removeItem(linkItems, 1);
                    android.content.DialogInterface.OnClickListener linkHandler =
                            new ContextMenuClickListener(this, linkItems, ctxElement, info, 2);
                    linkBuilder.setItems(linkItems, linkHandler);
                    contextDialog = linkBuilder.create();
                    break;

                case 1:
                    String imgTitle = a.getResources().getString(R.string.title_image);
                    // Heading: the element title; else, with no source, the link URI if present;
                    // else the alt text or, failing that, the source URI. data: sources follow the
                    // same rule as other sources.
                    if (ctxElement.title != null) imgTitle = imgTitle + ": " + ctxElement.title;
                    else if (ctxElement.srcUri == null) {
                        if (ctxElement.linkUri != null) imgTitle = imgTitle + ": " + ctxElement.linkUri;
                    } else if (ctxElement.srcUri.startsWith("data:")) {
                        if (ctxElement.altText != null) imgTitle = imgTitle + ": " + ctxElement.altText;
                        else imgTitle = imgTitle + ": " + ctxElement.srcUri;
                    } else {
                        if (ctxElement.altText != null) imgTitle = imgTitle + ": " + ctxElement.altText;
                        else imgTitle = imgTitle + ": " + ctxElement.srcUri;
                    }
                    AlertDialog.Builder imgBuilder = new AlertDialog.Builder(a);
                    imgBuilder.setTitle(imgTitle);
                    CharSequence[] imgItems = a.getResources().getStringArray(R.array.image_functions);
                    boolean imgEditable = ctxElement.title != null;
                    // Items are trimmed by the same rules as for links.
                    if (ctxElement.linkUri == null && ctxElement.srcUri == null)
                        imgItems = MainActivity.removeItem(imgItems, 2);
                    if (!imgEditable)
                        imgItems = MainActivity.removeItem(imgItems, 1);
                    android.content.DialogInterface.OnClickListener imgHandler =
                            new ContextMenuClickListener(this, imgItems, ctxElement, info, 2);
                    imgBuilder.setItems(imgItems, imgHandler);
                    contextDialog = imgBuilder.create();
                    break;

                default:
                    break;
            }

            if (contextDialog != null) contextDialog.show();
        } catch (Exception ignored) {}
    }

    /**
     * Decides a navigation request and returns 0, 1, -1 or -2. A blacklisted URL schedules
     * DelayedPostTask 100 ms later and returns 0. A target-2 request with neither a user gesture
     * nor direct navigation returns 0, or -1 / -2 when fewer than 8 tabs are open and the host's
     * getZoomLevel value is 2 / 0. Any other target-2 request returns 1, and the rest return 1
     * after the gesture and checkBlock steps.
     */
    public final int shouldOverrideLoad(SessionInfo info, GeckoSession.NavigationDelegate.LoadRequest request, boolean checkBlock) {
        MainActivity a = activity;
        // Stays empty if the lookup throws, so a failed lookup lets the request go on to the popup
        // checks.
        String blockCategory = "";
        try {
            BlacklistDatabase db = BlacklistDatabase.getInstance(a);
            String displayUrl = info.getDisplayUrl();
            String pageUrl = info.session.getCurrentUri();
            // The readable database is opened once and cached on the shared instance for later
            // calls.
            if (db.readableDb == null) {
                db.readableDb = db.getReadableDatabase();
            }
            blockCategory = BlacklistDatabase.lookupCategory(db.readableDb, displayUrl, pageUrl);
        } catch (Exception ignored) {}

        if (!blockCategory.isEmpty()) {
            a.handler.postDelayed(
                    new DelayedPostTask(this, info, blockCategory, 2, false), (long) 100);
            return 0;
        }

        // A new-window request that neither the user nor a direct navigation started
        boolean isPopupWithoutGesture = !request.hasUserGesture &&
                !request.isDirectNavigation && request.target == 2;
        int outcome = isPopupWithoutGesture ? 0 : 1;

        if (isPopupWithoutGesture && MainActivity.tabManager.getTabCount() < 8) {
            String pageHost = UrlUtils.getHost2(request.uri);
            int rule = GeckoTabManager.appSettings.getZoomLevel(pageHost);
            if (rule == 2) return -1;
            // request.target == 2 always holds inside this block, so rule 0 alone gives -2.
            if (request.target == 2 && rule == 0) return -2;
        }

        if (!isPopupWithoutGesture) {
            if (request.target == 2) return 1;
            // A load started by a user gesture closes popups and brings the toolbar back.
            if (request.hasUserGesture) {
                a.dismissPopups();
                a.setToolbarVisible(0, true);
            }
        }

        if (checkBlock && !isPopupWithoutGesture) {
            try {
                String loadUri = request.uri;
                // While a blank tab is open, any URI other than the fixed data: page or
                // about:blank is handed to UriLoadTask on the UI thread.
                boolean showingOld = a.blankTabOpen;
                if (showingOld
                        && !loadUri.equals("data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=")
                        && !loadUri.equals("about:blank")) {
                    activity.runOnUiThread(new UriLoadTask(this, loadUri, 1));
                }
                // The fixed data: page shows the error-page variant; every other URI, about:blank
                // included, shows the page.
                if (loadUri.equals("data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=")) {
                    a.showErrorPage(false);
                } else {
                    a.showPage();
                }
            } catch (Exception ignored) {}
        }

        return outcome;
    }

    public final void updateSessionState(SessionInfo info, boolean isActive) {
        try {
            // Passes the active flag to TabStateTask mode 0 on the UI thread.
            activity.runOnUiThread(new TabStateTask(this, isActive, info, 0));
        } catch (Exception ignored) {}
    }

    public final void postRefresh() {
        MainActivity a = activity;
        try {
            // Removing before posting leaves at most one queued refreshRunnable from this method,
            // so a burst of calls collapses into one refresh.
            a.handler.removeCallbacks(a.refreshRunnable);
            a.handler.post(a.refreshRunnable);
        } catch (Exception ignored) {}
    }

    /**
     * The tab's state (security, title) changed; may be called off the UI thread, so the UI is
     * updated there.
     */
    public final void onTabChanged(final SessionInfo info) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MainActivity.updateSessionInfo(activity, info);
                    } catch (Exception ignored) {}
                }
            });
        } catch (Exception ignored) {}
    }

    /** A tab became the selected one (or was created); the activity shows it when active. */
    public final void onTabActivated(SessionInfo info, boolean isActive) {
        try {
            // Uses TabStateTask mode 2, where updateSessionState uses mode 0.
            activity.runOnUiThread(new TabStateTask(this, isActive, info, 2));
        } catch (Exception ignored) {}
    }

    /** Edge swipe on the page: back in the tab's history. */
    public final void swipeBack() {
        try {
            GeckoTabSession tab = MainActivity.tabManager.getActiveTab();
            // Nothing happens when no tab is active or the back check, keyed by the tab's
            // hashCode, reports false.
            if (tab != null && GeckoTabManager.canGoBack(tab.hashCode())) {
                tab.goBack();
            }
        } catch (Exception ignored) {}
    }

    /** Edge swipe on the page: forward in the tab's history. */
    public final void swipeForward() {
        try {
            GeckoTabSession tab = MainActivity.tabManager.getActiveTab();
            // Nothing happens when no tab is active or the forward check, keyed by the tab's
            // hashCode, reports false.
            if (tab != null && GeckoTabManager.canGoForward(tab.hashCode())) {
                tab.goForward();
            }
        } catch (Exception ignored) {}
    }

    public final void postUpdate() {
        MainActivity a = activity;
        try {
            // Removing first keeps at most one updateRunnable queued from here, so repeated calls
            // collapse into one update.
            a.handler.removeCallbacks(a.updateRunnable);
            a.handler.post(a.updateRunnable);
        } catch (Exception ignored) {}
    }
}

/*
 * Runs one of thirteen small callbacks, chosen by kind, for the browser's favicon, menu, tab
 * state, history, context menu, security, refresh and blacklist-sync handling. Each branch casts
 * owner, payload and argument to the types it expects, so the constructor a caller picks must put
 * each object in the field that branch reads. Several branches hand follow-up work to other
 * threads: tab branches post new tasks through runOnUiThread, kind 4 posts to a TaskRunner handler
 * and kind 12 posts to the sync handler. Branches read and change shared static state such as
 * MainActivity.tabManager, GeckoTabManager.appSettings, TabsStateStore.instance and the
 * SyncManager item list and counters, and most swallow any exception and return quietly.
 */
package app.browser.callbacks;

import app.browser.favicon.SessionRegistry;
import app.browser.favicon.SiteMode;
import app.browser.favicon.SiteSettings;
import app.browser.favicon.GeckoTabSession;

import app.blacklist.BlacklistCategory;
import app.blacklist.SyncManager;

import app.cache.ImageCache;
import app.cache.ThemeColors;

import app.heartbeat.DelayedAction;

import app.dispatch.TaskRunnable;

import app.filter.FilterPreferences;
import app.filter.HistoryListHolder;
import app.filter.SecurityWrapper;
import app.filter.SessionInfo;
import app.filter.TabEvent;


import app.util.UrlUtils;
import app.util.UrlUtilsKt;

import com.pelrelio.geckobrowser.database.TabDatabase;

import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.ThumbnailCallbackImpl;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.ExtensionStarter;
import com.pelrelio.browser.R;
import com.pelrelio.browser.component.FavoritesManager.FavoritesAdapter;
import com.pelrelio.browser.component.MenuDialog;

import com.pelrelio.geckobrowser.gecko.DnsSecureToggle;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.MidessExtension;
import com.pelrelio.geckobrowser.gecko.TabsStateStore;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;


import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.mozilla.geckoview.GeckoSession;

/**
 * Runnable that carries out one of several small callbacks, selected by {@code kind}.
 */
public final class DelayedPostTask implements Runnable {

    /**
     * Selects the branch in run: 0 to 12 each have a branch, and any other value returns without
     * doing anything.
     */
    public final int kind;

    /**
     * Object the branch acts through; its type depends on kind, for example MainActivity for 0,
     * BrowserDelegate for 1 and 2, MenuDialog for 3 and GeckoTabManager.TabEvents for 5 to 9.
     */
    public final Object owner;
    /**
     * Second and third inputs of the branch; a type that does not match the branch's cast throws
     * ClassCastException, and several branches cast before they enter their try block.
     */
    public final Object payload;
    public final Object argument;

    /**
     * Builds a kind 8 task that shows the context menu, storing the callbacks as owner, the
     * session as payload and the element as argument.
     */
    public DelayedPostTask(GeckoTabManager.TabEvents callbacks, GeckoSession session,
                           int loadFlags, int position, GeckoSession.ContentDelegate.ContextElement element) {
        this.kind = 8;
        this.owner = callbacks;
        this.payload = session;
        this.argument = element;
    }

    /**
     * General form: the second parameter becomes payload and the third becomes argument.
     */
    public DelayedPostTask(Object owner, Object payload, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.argument = argument;
    }

    /**
     * Same as the general form but with argument second and payload third; the boolean only
     * selects this overload. For example, kind 5 passes (delegate, new SessionInfo, tabEvent, 1,
     * false), so the SessionInfo lands in argument and the TabEvent in payload, which is what kind
     * 1 casts them to.
     */
    public DelayedPostTask(Object owner, Object argument, Object payload, int kind, boolean ignored) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                SessionInfo sessionInfo = (SessionInfo) this.argument;
                boolean debugEnabled = MainActivity.debugEnabled;
                MainActivity activity = (MainActivity) this.owner;
                activity.getClass();
                try {
                    // The default icon is set first, so the empty URL and the fixed data URL below
                    // return with the default icon showing.
                    activity.faviconView.setImageResource(R.drawable.ic_favicon_default);
                    String url = (String) this.payload;
                    if (url != null) {
                        // An empty URL and one fixed data: URL skip the icon lookup.
                        if (url.equals("")) return;
                        if (url.equals("data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=")) {
                            return;
                        }
                        // The lookup runs asynchronously and delivers its result to a
                        // ThumbnailCallbackImpl built from the activity and the tab's SessionInfo.
                        ImageCache.loadIconAsync(activity, url, null, 0, new ThumbnailCallbackImpl(activity, sessionInfo));
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 1: {
                SessionInfo tabInfo = (SessionInfo) this.argument;
                TabEvent tabEvent = (TabEvent) this.payload;
                MainActivity activity = ((BrowserDelegate) this.owner).activity;
                try {
                    // Session info is refreshed only while the activity has a current session and
                    // the tab's own session is still open; the inner try keeps a failed refresh
                    // from reaching the outer handler.
                    if (activity.currentSession != null && tabInfo.session.isOpen()) {
                        try {
                            MainActivity.updateSessionInfo(activity, tabInfo);
                        } catch (Exception e) {

                        }
                    }
                    tabEvent.toString();
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 2: {
                String value = (String) this.payload;
                BrowserDelegate browserDelegate = (BrowserDelegate) this.owner;
                browserDelegate.getClass();
                SessionInfo sessionInfo = (SessionInfo) this.argument;
                // Display URL and current URI come from the argument's tab and are read before the
                // current tab is navigated below, then handed to the DispatchRunnable.
                String displayUrl = sessionInfo.getDisplayUrl();
                String currentUri = sessionInfo.session.getCurrentUri();
                boolean debugEnabled = MainActivity.debugEnabled;
                MainActivity activity = browserDelegate.activity;
                activity.getClass();
                try {
                    // The tab to navigate is taken from the static MainActivity.tabManager, not
                    // from the argument.
                    SessionInfo currentTabInfo = MainActivity.tabManager.getCurrentTabInfo();
                    String extensionUri = MidessExtension.getUri();
                    GeckoTabSession geckoTabSession = currentTabInfo.session;
                    if (geckoTabSession != null) {
                        // The extension's URI is loaded with flag value 64; a tab without a
                        // session skips the load but still posts the dispatch.
                        geckoTabSession.loadUriWithFlags(64, extensionUri);
                    }
                    // Posting to the activity's handler runs the DispatchRunnable after this task
                    // returns, on that handler's thread.
                    activity.handler.post(new DispatchRunnable(activity, displayUrl, currentUri, value, 0));
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 3: {
                GeckoTabManager geckoTabManager = (GeckoTabManager) this.payload;
                FavoritesAdapter favoritesAdapter = (FavoritesAdapter) this.argument;
                MenuDialog menuDialog = (MenuDialog) this.owner;
                // changed stays true while the dialog's widgets are updated; every path out of
                // this branch after this line resets it to false.
                menuDialog.changed = true;
                try {
                    GeckoTabSession activeTab = geckoTabManager.getActiveTab();
                    // With no active tab the dialog is dismissed and nothing else is updated.
                    if (activeTab == null) {
                        menuDialog.dismiss();
                        menuDialog.changed = false;
                        return;
                    }
                    int highlightColor = ThemeColors.getColor(R.attr.colorNewNoftificationBackground);
                    int actionColor = ThemeColors.getColor(R.attr.colorActionButton);
                    String url = activeTab.getCurrentUri();
                    menuDialog.searchText = url;
                    boolean isGoogleDocsUrl = UrlUtils.isGoogleDocsUrl(url);
                    if (isGoogleDocsUrl) {
                        if (url.startsWith("https://docs.google.com/document") && url.contains("/edit")) {
                            isGoogleDocsUrl = false;
                        }
                        if (url.contains("/edit#slide")) {
                            isGoogleDocsUrl = false;
                        }
                        if (url.startsWith("https://docs.google.com/spreadsheets/") && url.contains("/edit")) {
                            isGoogleDocsUrl = false;
                        }
                    }
                    if (isGoogleDocsUrl) {
                        menuDialog.closeButton.setAlpha(1.0f);
                    } else {
                        menuDialog.closeButton.setAlpha(0.1f);
                    }
                    // The add button is dimmed without a valid selection; otherwise it is tinted
                    // with the highlight color when the adapter has a current item and with the
                    // action color when it does not.
                    if (favoritesAdapter.hasValidSelection()) {
                        menuDialog.addButton.setAlpha(1.0f);
                        if (favoritesAdapter.hasCurrentItem()) {
                            menuDialog.addButton.setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
                        } else {
                            menuDialog.addButton.setColorFilter(actionColor, PorterDuff.Mode.MULTIPLY);
                        }
                    } else {
                        menuDialog.addButton.setAlpha(0.1f);
                    }
                    // Dim the zoom buttons that cannot be used at the current zoom level
                    float fontSize = geckoTabManager.getFontSize();
                    // Thresholds on the font size: below 1.0 okButton is usable, and below 0.6
                    // cancelButton is dimmed. Above 1.0 both are usable, and above 1.2 applyButton
                    // is dimmed. At exactly 1.0 only okButton is dimmed. For example, 0.5 gives ok
                    // 1.0, cancel 0.1, apply 1.0, and 1.3 gives apply 0.1.
                    if (fontSize < 1.0f) {
                        menuDialog.okButton.setAlpha(1.0f);
                        if (fontSize < 0.6f) {
                            menuDialog.cancelButton.setAlpha(0.1f);
                            menuDialog.applyButton.setAlpha(1.0f);
                        } else {
                            menuDialog.cancelButton.setAlpha(1.0f);
                            menuDialog.applyButton.setAlpha(1.0f);
                        }
                    } else if (fontSize > 1.0f) {
                        menuDialog.okButton.setAlpha(1.0f);
                        menuDialog.cancelButton.setAlpha(1.0f);
                        if (fontSize > 1.2f) {
                            menuDialog.applyButton.setAlpha(0.1f);
                        } else {
                            menuDialog.applyButton.setAlpha(1.0f);
                        }
                    } else {
                        menuDialog.okButton.setAlpha(0.1f);
                        menuDialog.cancelButton.setAlpha(1.0f);
                        menuDialog.applyButton.setAlpha(1.0f);
                    }
                    // The host of the tab's current URL is the key for every per-site setting read
                    // below.
                    String host = UrlUtils.getHost2(activeTab.currentUrl);
                    boolean flagPermission = false;
                    // appSettings is static and may be null; then both switches are unchecked and
                    // every menu item state is 0.
                    SiteSettings siteSettings = GeckoTabManager.appSettings;
                    if (siteSettings != null) {
                        flagPermission = siteSettings.getFlagPermission(host);
                    }
                    menuDialog.secondarySwitch.setChecked(flagPermission);
                    boolean userAgentOverridden = false;
                    if (siteSettings != null) {
                        SiteMode userAgentType = siteSettings.getUserAgentType(host);
                        // The primary switch is checked only for the Override and OverrideDesktop
                        // user-agent modes.
                        userAgentOverridden = userAgentType == SiteMode.Override || userAgentType == SiteMode.OverrideDesktop;
                    }
                    menuDialog.primarySwitch.setChecked(userAgentOverridden);
                    // Indexes 0 to 5 require at least six menu items; a shorter list throws here,
                    // and this inner catch skips the rest of the list refresh but keeps the widget
                    // updates already made.
                    try {
                        ArrayList<MenuDialog.MenuItem2> menuItems = menuDialog.menuItems;
                        menuItems.get(0).state = siteSettings != null ? siteSettings.getMixedContentMode(host) : 0;
                        int cacheMode = 0;
                        menuItems.get(1).state = siteSettings != null ? siteSettings.getTrackingMode(host) : 0;
                        menuItems.get(2).state = (siteSettings != null && siteSettings.getBoolPermission(host)) ? 1 : 0;
                        menuItems.get(3).state = siteSettings != null ? siteSettings.getZoomLevel(host) : 0;
                        menuItems.get(4).state = siteSettings != null ? siteSettings.getStorageMode(host) : 0;
                        if (siteSettings != null) {
                            cacheMode = siteSettings.getCacheMode(host);
                        }
                        menuItems.get(5).state = cacheMode;
                        // Notifying the adapter and invalidating the list redraws the rows with
                        // the new states.
                        menuDialog.adapter.notifyDataSetChanged();
                        menuDialog.list.invalidate();
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
                menuDialog.changed = false;
                return;
            }
            case 4: {
                Callable callable = (Callable) this.payload;
                TabDatabase.TaskRunner.CallableTask callableTask = (TabDatabase.TaskRunner.CallableTask) this.argument;
                Handler handler = ((TabDatabase.TaskRunner) this.owner).handler;
                try {
                    // The callable runs on the thread running this task; only its result is
                    // posted, as a kind 10 TaskRunnable, to the runner's handler.
                    handler.post(new TaskRunnable(10, callableTask, callable.call()));
                    return;
                } catch (Exception e) {
                    // If call throws, only this kind 12 DelayedAction is posted instead, so the
                    // handler receives either the result or the failure, not both.
                    handler.post(new DelayedAction(callableTask, 12));
                    return;
                }
            }
            case 5: {
                GeckoSession.SessionState sessionState = (GeckoSession.SessionState) this.argument;
                GeckoTabManager.TabEvents engineCallback = (GeckoTabManager.TabEvents) this.owner;
                engineCallback.getClass();
                GeckoSession geckoSession = (GeckoSession) this.payload;
                if (geckoSession != null) {
                    try {
                        TabsStateStore tabsStateStore = TabsStateStore.instance;
                        // Without a TabsStateStore instance nothing is saved or posted.
                        if (tabsStateStore == null) {
                            return;
                        }
                        GeckoTabManager geckoTabManager = engineCallback.manager;
                        // An open session has its state saved, and a closed session has its stored
                        // row updated instead.
                        if (geckoSession.isOpen()) {
                            geckoTabManager.tabList.getClass();
                            GeckoTabSession tabSession = SessionRegistry.sessionFor(geckoSession);
                            // Sessions the registry does not know are skipped.
                            if (tabSession != null) {
                                int hashCode = geckoSession.hashCode();
                                int loadFlags = tabSession.loadFlags;
                                String emptyState = "";
                                // The row is keyed by the session's hash code and stores the load
                                // flags and the state text, or an empty string when the state is
                                // null; a failed insert is ignored and the in-memory copy below is
                                // still set.
                                try {
                                    String namespace = tabsStateStore.getNamespace();
                                    Context context = tabsStateStore.context;
                                    if (sessionState != null) {
                                        TabsStateStore.insertTab(context, namespace, hashCode, loadFlags, sessionState.toString());
                                    } else {
                                        TabsStateStore.insertTab(context, namespace, hashCode, loadFlags, emptyState);
                                    }
                                } catch (Exception e) {

                                }
                                // The tab keeps its own copy of the state, set to null rather than
                                // empty when there is no state.
                                if (sessionState != null) {
                                    tabSession.savedState = sessionState.toString();
                                } else {
                                    tabSession.savedState = null;
                                }
                                TabEvent tabEvent = new TabEvent();
                                BrowserDelegate browserDelegate = geckoTabManager.browserDelegate;
                                if (browserDelegate != null) {
                                    // Uses the five-argument constructor so SessionInfo becomes
                                    // argument and TabEvent payload, as kind 1 expects; it then
                                    // runs on the UI thread.
                                    browserDelegate.activity.runOnUiThread(new DelayedPostTask(browserDelegate, new SessionInfo(tabSession), tabEvent, 1, false));
                                }
                            }
                        } else {
                            int hashCode = geckoSession.hashCode();
                            // The closed session is identified to UriLoadTask by its hash code in
                            // hex; for example, hash code 255 becomes "ff".
                            String hexString = Integer.toHexString(hashCode);
                            try {
                                tabsStateStore.updateTab(hashCode, tabsStateStore.getNamespace());
                            } catch (Exception e) {

                            }
                            BrowserDelegate browserDelegate = geckoTabManager.browserDelegate;
                            if (browserDelegate != null) {
                                browserDelegate.activity.runOnUiThread(new UriLoadTask(browserDelegate, hexString, 0));
                            }
                        }
                        return;
                    } catch (Exception e) {

                    }
                }
                return;
            }
            case 6: {
                String host = (String) this.payload;
                String userAgent = (String) this.argument;
                GeckoTabManager.TabEvents engineCallback = (GeckoTabManager.TabEvents) this.owner;
                engineCallback.getClass();
                try {
                    GeckoTabManager geckoTabManager = engineCallback.manager;
                    if (geckoTabManager.browserDelegate != null) {
                        // The tab is looked up through the static MainActivity.tabManager and its
                        // current index, not through the callback's own manager, which only has to
                        // have a delegate.
                        GeckoTabManager currentManager = MainActivity.tabManager;
                        if (currentManager != null) {
                            int currentIndex = currentManager.tabList.currentIndex;
                            GeckoSession session = SessionRegistry.sessionAt(currentIndex);
                            if (session != null) {
                                GeckoTabSession tabSession = SessionRegistry.sessionFor(session);
                                String sessionHost = UrlUtils.getHost2(tabSession.currentUrl);
                                // The user-agent override is applied only when the current tab's
                                // host equals the given host, but the session is reloaded whenever
                                // it is found.
                                if (host.equals(sessionHost)) {
                                    tabSession.getSettings().setUserAgentOverride(userAgent);
                                }
                                session.reload();
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 7: {
                GeckoSession geckoSession = (GeckoSession) this.payload;
                GeckoSession.HistoryDelegate.HistoryList historyList = (GeckoSession.HistoryDelegate.HistoryList) this.argument;
                GeckoTabManager geckoTabManager = ((GeckoTabManager.TabEvents) this.owner).manager;
                try {
                    geckoTabManager.tabList.getClass();
                    GeckoTabSession tabSession = SessionRegistry.sessionFor(geckoSession);
                    // History updates are forwarded only for registered sessions whose manager has
                    // a delegate; the TabUpdateTask also carries whether the session is the active
                    // tab.
                    if (tabSession != null) {
                        BrowserDelegate browserDelegate = geckoTabManager.browserDelegate;
                        if (browserDelegate != null) {
                            try {
                                HistoryListHolder historyListHolder = new HistoryListHolder(historyList);
                                boolean isActive = geckoTabManager.tabList.isActive(geckoSession);
                                SessionInfo sessionInfo = new SessionInfo(tabSession);
                                browserDelegate.activity.runOnUiThread(new TabUpdateTask(browserDelegate, sessionInfo, historyListHolder, isActive));
                                return;
                            } catch (Exception e) {

                            }
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 8: {
                GeckoSession geckoSession = (GeckoSession) this.payload;
                GeckoSession.ContentDelegate.ContextElement contextElement = (GeckoSession.ContentDelegate.ContextElement) this.argument;
                GeckoTabManager geckoTabManager = ((GeckoTabManager.TabEvents) this.owner).manager;
                try {
                    geckoTabManager.tabList.getClass();
                    GeckoTabSession tabSession = SessionRegistry.sessionFor(geckoSession);
                    if (tabSession != null) {
                        BrowserDelegate browserDelegate = geckoTabManager.browserDelegate;
                        if (browserDelegate != null) {
                            // Unlike kinds 7 and 9, the context menu is shown directly on the
                            // thread running this task, not through runOnUiThread.
                            browserDelegate.showContextMenu(new SessionInfo(tabSession), contextElement);
                        }
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 9: {
                GeckoSession session = (GeckoSession) this.payload;
                GeckoSession.ProgressDelegate.SecurityInformation securityInfo = (GeckoSession.ProgressDelegate.SecurityInformation) this.argument;
                GeckoTabManager geckoTabManager = ((GeckoTabManager.TabEvents) this.owner).manager;
                try {
                    geckoTabManager.tabList.getClass();
                    GeckoTabSession tabSession = SessionRegistry.sessionFor(session);

                    // No null check is made here, so an unregistered session throws at this call
                    // and the branch ends before the site info is updated.
                    tabSession.getErrorInfo();
                    geckoTabManager.tabHelper.updateSiteInfo(securityInfo);
                    boolean isActive = geckoTabManager.tabList.isActive(session);
                    new SecurityWrapper(securityInfo);

                    BrowserDelegate browserDelegate = geckoTabManager.browserDelegate;
                    if (browserDelegate != null) {
                        SessionInfo sessionInfo = new SessionInfo(tabSession);
                        // The TabStateTask runs on the UI thread with the tab's info and whether
                        // it is the active tab.
                        browserDelegate.activity.runOnUiThread(new TabStateTask(browserDelegate, sessionInfo, isActive));
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 10: {
                String url = (String) this.payload;
                DnsSecureToggle dnsSecureToggle = (DnsSecureToggle) this.owner;
                dnsSecureToggle.getClass();
                BrowserDelegate browserDelegate = (BrowserDelegate) this.argument;
                if (browserDelegate != null) {
                    try {
                        SessionInfo currentTabInfo = dnsSecureToggle.tab.getCurrentTabInfo();
                        // The refresh is posted only when the current tab's display URL equals the
                        // given URL exactly; a missing current tab or delegate does nothing.
                        if (currentTabInfo != null && currentTabInfo.getDisplayUrl().equals(url)) {
                            browserDelegate.postRefresh();
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }
            case 11: {
                File file = (File) this.payload;
                FilterPreferences filterPreferences = (FilterPreferences) this.argument;
                BlacklistCategory blacklistCategory = (BlacklistCategory) this.owner;
                try {
                    // Both lists are sorted over their full range only when parsing returns 0; any
                    // other result still records the timestamp and saves the lists as they are.
                    int loadResult = BlacklistCategory.parseBlacklistFile(blacklistCategory, file);
                    blacklistCategory.getClass();
                    if (loadResult == 0) {
                        List<String> sites = blacklistCategory.sites;
                        UrlUtilsKt.quickSort(sites, 0, sites.size() - 1);
                        List<String> urls = blacklistCategory.urls;
                        UrlUtilsKt.quickSort(urls, 0, urls.size() - 1);
                    }
                    filterPreferences.setBlacklistTimestamp(blacklistCategory.category, blacklistCategory.lastRun);
                    BlacklistCategory.saveSites(blacklistCategory);
                    BlacklistCategory.saveUrls(blacklistCategory);
                    // downloading is cleared on success here and in the catch on failure.
                    blacklistCategory.downloading = false;
                } catch (Exception e) {
                    blacklistCategory.downloading = false;
                }
                // This callback runs after every outcome of this branch, failed parsing included.
                blacklistCategory.failureCallback.onComplete();
                return;
            }
            case 12: {
                ListResult listResult = (ListResult) this.payload;
                FilterPreferences filterPreferences = (FilterPreferences) this.argument;
                SyncManager syncManager = (SyncManager) this.owner;
                syncManager.getClass();
                try {
                    // Add a category for every listed file that is not known yet
                    ArrayList names = new ArrayList();
                    for (StorageReference reference : listResult.getItems()) {
                        String path = reference.getPath();
                        // Character 47 is '/', so only the file name is kept; for example,
                        // lists/ads.txt becomes ads.txt, and a path without '/' is used whole.
                        int lastIndexOf = path.lastIndexOf(47);
                        if (lastIndexOf != -1) {
                            path = path.substring(lastIndexOf + 1);
                        }
                        names.add(path);
                        // A listed name that matches a known category clears its updating flag
                        // instead of adding a category, so a name listed twice adds only one
                        // category.
                        Iterator<BlacklistCategory> iterator = SyncManager.items.iterator();
                        boolean isNew = true;
                        while (iterator.hasNext()) {
                            BlacklistCategory existing = iterator.next();
                            if (existing.category.equals(path)) {
                                existing.updating = false;
                                isNew = false;
                                break;
                            }
                        }
                        // Each new category is added with updating already false, counted in
                        // pendingCount and scheduled at once.
                        if (isNew) {
                            ArrayList<BlacklistCategory> items = SyncManager.items;
                            BlacklistCategory newCategory = new BlacklistCategory(syncManager.activity, path, syncManager.progressCallback, syncManager.finishCallback);
                            items.add(newCategory);
                            newCategory.updating = false;
                            SyncManager.pendingCount++;
                            newCategory.schedule();
                        }
                    }
                    // Drop the categories that were not listed
                    ArrayList<BlacklistCategory> items = SyncManager.items;
                    // Categories whose updating flag is still true after the loop are cleared,
                    // cancelled, uncounted and removed. The index only advances when nothing is
                    // removed, because removal shifts later items down. For example, with
                    // [a(true), b(false)], a is removed and b, now at index 0, is checked next.
                    for (int index = 0; index < items.size(); ) {
                        BlacklistCategory category = items.get(index);
                        if (category.updating) {
                            category.clearCategory();
                            category.cancelPending();
                            SyncManager.pendingCount--;
                            items.remove(index);
                            continue;
                        }
                        index++;
                    }
                    // The downloaded count starts equal to the number of categories still pending.
                    SyncManager.downloadedCount = SyncManager.pendingCount;
                    // The collected file names and filter preferences go to the sync handler as a
                    // kind 13 TaskRunnable.
                    SyncManager.syncHandler.post(new TaskRunnable(13, filterPreferences, names));
                    return;
                } catch (Exception e) {
                    // If anything in the sync fails, the status listener, when one is set, has its
                    // startExtension called instead of posting the names.
                    ExtensionStarter extensionStarter = SyncManager.statusListener;
                    if (extensionStarter != null) {
                        extensionStarter.startExtension();
                        return;
                    }
                    return;
                }
            }
            // Kinds 13 to 16 were copies of GeckoView (GeckoHlsPlayer), emoji2 and fragment
            // (SpecialEffectsController) internals; they are cut (see readme-notes.txt).
            default: {
                return;
            }
        }
    }
}

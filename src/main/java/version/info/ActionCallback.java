/*
 * One callback object serves many listener interfaces. The int kind picks a branch in dispatch,
 * onReady and create, and the two Object slots carry whatever each branch casts them to. The other
 * methods (accept, onResult, handle, onValue, saveChildAge) ignore kind and cast the slots
 * directly, so an instance must be built with the types the invoked method expects, or a
 * ClassCastException follows. Branches drive browser UI actions, tab loading, notification icons,
 * capture results, find-in-page results, filter reloading and component factories.
 */
package version.info;

import app.browser.callbacks.ActivityCallbackHolder;
import app.cache.ClickGuard;
import app.blacklist.FilterManager;
import app.browser.favicon.GeckoTabSession;
import app.dialog.HistoryAdapter;
import app.dialog.SearchProviderList;
import app.dialog.SiteDataDialog;
import app.dispatch.TaskRunnable;
import app.filter.FilterEntry;
import app.filter.FilterPreferences;
import app.filter.SessionInfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Trace;
import android.view.View;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.MainActivity.UrlRunnable.FindResultCallback;
import com.pelrelio.browser.MainActivityRef;
import com.pelrelio.browser.component.FavoritesManager;
import com.pelrelio.geckobrowser.ext.Favorites;
import com.pelrelio.geckobrowser.ext.SearchProviders;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.SearchMatchStore;

import java.util.Iterator;
import java.util.Map;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.SessionFinder;
import org.mozilla.geckoview.WebResponse;

public final class ActionCallback
        implements ComponentFactory,
        GeckoTabManager.OnTabReady,
        ClickGuard.ClickAction,
        GeckoTabManager.OnCaptureResult,
        GeckoResult.OnValueListener,
        GeckoResult.Consumer,
        Deferred.DeferredHandler {
    // Selects which behaviour the shared callback methods perform.
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Shortcut for the kind-4 branch of onReady: first holds the URL to load and second the
     * SessionInfo whose session loads it.
     */
    public ActionCallback(SessionInfo sessionInfo, String url) {
        kind = 4;
        this.second = sessionInfo;
        this.first = url;
    }

    /**
     * Kind 8 moves the active tab through its history, 7 loads a site entry's title as input or
     * search, 6 loads a favorite, and any other kind treats first as a search provider adapter;
     * kinds 8, 7 and the default swallow exceptions and just return.
     */
    @Override
    public void dispatch() {
        switch (kind) {
            case 8:
                HistoryAdapter.IconClickListener historyListener = (HistoryAdapter.IconClickListener) first;
                MainActivity.HistoryListener refC = historyListener.outer.onItemActionListener;
                FilterEntry item = (FilterEntry) second;
                // getClass() only forces a NullPointerException when the listener is null; it sits
                // outside the try, so that exception propagates to the caller.
                refC.getClass();
                try {
                    // item.count is the history index; the toolbar refresh runs only if the jump
                    // did not throw.
                    MainActivity.tabManager.getActiveTab().gotoHistoryIndex(item.count);
                    refC.activity.updateToolbar();
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 7:
                SiteDataDialog.SiteDataItem item2 = (SiteDataDialog.SiteDataItem) second;
                SiteDataDialog.SiteDataAdapter.IconClickListener suggestionListener = (SiteDataDialog.SiteDataAdapter.IconClickListener) first;
                suggestionListener.getClass();
                try{
                    ActivityCallbackHolder callback = suggestionListener.parent.outer.callback;
                    String keyword = item2.title;
                    callback.getClass();
                    SearchMatchStore.SearchMatch searchMatch = MainActivity.tabManager.loadInputOrSearch(keyword, -1, false);
                    // The match is saved only when it carries a replacement; the dismiss comes
                    // after, so it is skipped if loading or saving throws.
                    if (searchMatch.replacement != null) {
                        SearchMatchStore.saveMatch(callback.activity, searchMatch);
                    }
                    callback.callback.dismiss();
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 6:
                MainActivityRef mainActivityRef = ((com.pelrelio.browser.component.FavoritesManager.FavoritesAdapter) first).callback;
               String url = ((Favorites.Item) ((View) second).getTag()).uri;
               MainActivity mainActivity = mainActivityRef.activity;
                // The overlay URL field takes selection and focus when it exists, otherwise the
                // main URL field does.
                if (mainActivity.overlayUrlInput != null) {
                    mainActivity.overlayUrlInput.selectAll();
                    mainActivity.overlayUrlInput.requestFocus();
                } else {
                    mainActivity.urlInput.selectAll();
                    mainActivity.urlInput.requestFocus();
                }
                // The load is posted to the activity handler, so it runs on a later message after
                // the focus change above rather than inside this click.
                mainActivity.handler.post(() -> MainActivity.tabManager.loadInputOrSearch(url, -1, false));
                return;
            default:
                SearchProviderList.SearchProviderAdapter adapter = (SearchProviderList.SearchProviderAdapter) first;
                try {
                    // An empty prefix selects the provider by its index in the adapter; otherwise
                    // the prefix becomes that provider's search URL, which is loaded with the
                    // prefix passed along too.
                    if (adapter.prefix.isEmpty()) {
                        int indexOf = adapter.indexOfItem((SearchProviders.Item) second);
                        adapter.listener.selectSearchProvider(indexOf);
                    } else {
                        String buildSearchUrl = SearchProviders.buildSearchUrl((SearchProviders.Item) second, adapter.prefix);
                        adapter.listener.focusAndLoad(buildSearchUrl, adapter.prefix);
                    }
                    return;
                } catch (Exception ex) {
                    return;
                }
        }
    }

    /**
     * Finishes a favicon fetch for a notification: the response body is decoded into the builder's
     * large icon and the notification is posted. A null response posts nothing, and any decode or
     * notify failure is swallowed, also posting nothing.
     */
    @Override
    public void accept(Object obj) {
        Notification.Builder notificationBuilder = (Notification.Builder) second;
        WebResponse webResponse = (WebResponse) obj;
        GeckoTabManager.NotificationDelegate delegate = (GeckoTabManager.NotificationDelegate) first;
        delegate.getClass();
        if (webResponse != null) {
            try {
                notificationBuilder.setLargeIcon(Icon.createWithBitmap(BitmapFactory.decodeStream(webResponse.body)));
                // The notification id is tabLimit before the increment, so successive calls use
                // ids n, n+1, n+2 and so on.
                delegate.notificationManager.notify(delegate.tabManager.tabLimit++, notificationBuilder.build());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Cancels any pending capture runnable on the UI handler and clears it, then forwards the
     * result to the callback held in second.
     */
    @Override
    public void onResult(boolean success) {
        GeckoTabManager.OnCaptureResult dialogCallback = (GeckoTabManager.OnCaptureResult) second;
        GeckoTabManager sessionCapture = (GeckoTabManager) first;
        sessionCapture.getClass();

        try {
            if (sessionCapture.pendingCapture != null) {
                sessionCapture.uiHandler.removeCallbacks(sessionCapture.pendingCapture);
            }
            sessionCapture.pendingCapture = null;
        } catch (Exception ignored) {
        }

        try {
            // pendingCapture is cleared before the forward and again on failure, so it ends null
            // whether or not the callback throws; the callback's exception is not rethrown.
            sessionCapture.pendingCapture = null;
            dialogCallback.onResult(success);
        } catch (Exception error) {
            sessionCapture.pendingCapture = null;
        }
    }

    /**
     * Kinds 2 and 4 load a URL into the SessionInfo's session with flag 1 when that session exists
     * and do nothing when it is null.
     */
    @Override
    public void onReady() {
        switch (kind) {
            case 2:
                boolean running = MainActivity.isRunning;
                String path = ((MainActivity)this.first).getString(2131820852);
                String url = "https://browser.example/";
                StringBuilder builder = new StringBuilder(url);
                url = path;
                if (path.startsWith("/")) {
                    url = path.substring(1);
                }

                url = builder.append(url).toString();
                GeckoTabSession session = ((SessionInfo)this.second).session;
                if (session != null) {
                    session.loadUriWithFlags(1, url);
                    return;
                }
                break;
            case 4:
                GeckoTabSession tabSession = ((SessionInfo)this.second).session;
                if (tabSession != null) {
                    tabSession.loadUriWithFlags(1, (String)this.first);
                    return;
                }
                break;
            default:
                GeckoTabManager tabManager = (GeckoTabManager)this.first;
                tabManager.getClass();
                ((GeckoTabSession)this.second).getCurrentUri();
                tabManager.browserDelegate.getClass();
                break;
        }
    }

    /**
     * Hands the same provider to the handler in first, then to the one in second; if the first
     * throws, the second is not reached.
     */
    @Override
    public void handle(Provider runnable) {
        ((Deferred.DeferredHandler) first).handle(runnable);
        ((Deferred.DeferredHandler) second).handle(runnable);
    }

    // Stores the child age and reloads every loaded filter list.
    public void saveChildAge(int childAge) {
        // The preference is committed synchronously before any filter work, so a later failure
        // while reloading still leaves the new age stored.
        boolean running = MainActivity.isRunning;
        MainActivity activity = (MainActivity)first;
        activity.getClass();
        ((FilterPreferences) second).prefs.edit().putInt("childAge", childAge).commit();

        try {
            // forceRefresh is raised before the loop; each key is unloaded and then loaded again
            // as its default filter.
            FilterManager.forceRefresh = true;
            // Keys come from a copy of loadedFilters, so changes the loop's calls make to the live
            // map do not alter which keys are visited; the first exception ends the loop and
            // leaves the remaining filters untouched.
            Iterator iterator = new java.util.HashMap(FilterManager.loadedFilters).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                FilterManager.unloadFilter(key);
                FilterManager.loadDefaultFilter(activity, key);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Kind 0 builds a LibraryVersion named by first, whose version string the provider in second
     * derives from the container's Context; any other kind runs another component's factory inside
     * a trace section named by first.
     */
    @Override
    public Object create(ComponentContainer container) {
        switch (kind) {
            case 0:
                Context context = container.get(Context.class);
                return new LibraryVersion((String) first, ((ComponentBuilders.ContextNameProvider) second).provideName(context));
            default:
                String str = (String) first;
                Component component = (Component) second;
                try {
                    Trace.beginSection(str);
                    Object instance = component.getFactory().create(container);
                    Trace.endSection();
                    return instance;
                } catch (Throwable th) {
                    // endSection runs on both the return path and the throw path, so every
                    // beginSection stays matched, and the original Throwable is rethrown.
                    Trace.endSection();
                    throw th;
                }
        }
    }

    /**
     * Handles a find-in-page result. It sets display flags on the session's finder when a session
     * exists, posts the result to the UI handler inside a kind-9 TaskRunnable, and returns it as
     * an already completed result so a chained step receives the same value.
     */
    @Override
    public GeckoResult onValue(Object obj) {
        GeckoSession.FinderResult finderResult = (GeckoSession.FinderResult) obj;
        GeckoSession session = ((SessionInfo) first).session;
        SessionFinder finder = session != null ? session.getFinder() : null;
        if (finder != null) {
            finder.setDisplayFlags(7);
        }
        FindResultCallback callback = (FindResultCallback) second;
        callback.parent.activity.handler.post(new TaskRunnable(9, callback, finderResult));

        return GeckoResult.fromValue(finderResult);
    }
}

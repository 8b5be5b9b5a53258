/*
 * Carries a type code, a target and a payload, and run() uses the code to pick one small action,
 * casting target and payload to the types that action needs. The actions forward a value to a
 * callback or drive the browser activity, tab manager, find bar or filter preferences. Several
 * actions wrap their work in a try block that discards any exception, so a failing step ends that
 * action without being reported. A type code with no matching case makes run() do nothing.
 */
package app.dispatch;

import app.browser.callbacks.FavoritesDragListener;
import app.browser.callbacks.TabLoadCallback;
import app.filter.FilterPreferences;
import app.filter.SessionInfo;
import com.pelrelio.geckobrowser.database.TabDatabase;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.MainActivityRef;
import com.pelrelio.browser.component.DragListGridView;
import com.pelrelio.browser.component.DragListView;
import com.pelrelio.browser.component.tabs.BrowserTabs;
import com.pelrelio.geckobrowser.ext.Autocomplete;
import com.pelrelio.geckobrowser.gecko.DnsSecureToggle;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.MidessExtension;
import com.pelrelio.geckobrowser.gecko.SearchMatchStore;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.WebExtensionController;
import org.webrtc.A_2;

/**
 * Runs one of several small deferred tasks, selected by {@code type}.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Only the values 1 to 13 select an action; any other value reaches the end of the switch
     * without a match, so nothing runs.
     */
    public final int type;
    /**
     * Its runtime class must match what the chosen case casts it to, or run() throws
     * ClassCastException; cases 1, 2, 4, 9 and 10 have no try block, so such failures escape
     * there.
     */
    public final Object target;
    public final Object payload;

    public TaskRunnable(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (type) {
            case 1: {
                A_2 owner = (A_2) target;
        // The getClass() call throws NullPointerException when target is null, before the
        // payload's onDestroy() is reached.
        owner.getClass();
        ((A_2.a_2) payload).onDestroy();
        return;
            }
            case 2: {
                final ResourcesCompat.FontCallback callback = (ResourcesCompat.FontCallback) target;
        callback.onFontRetrieved((Typeface) payload);
        return;
            }
            case 3: {
                final String str = (String) payload;
                MainActivity activity = (MainActivity) target;
                GeckoTabManager manager = MainActivity.tabManager;
                // The manager is read from a static field, so when it is unset nothing is recorded
                // and the autocomplete view is left untouched.
                if (manager == null) {
                    return;
                }
                // Each step may fail on its own; a failure does not stop the next one.
                try {
                    Autocomplete.getInstance(manager.context).recordEntry(str);
                } catch (Exception e) {
                }
                try {
                    activity.refreshAutocomplete();
                } catch (Exception e) {
                }
                return;
            }
            case 4: {
                MainActivityRef ref = (MainActivityRef) target;
                // Every holder whose namespace equals the payload is refreshed, so duplicate
                // namespaces all get notified; a null payload matches none, but a holder with a
                // null namespace throws.
                for (DragListView.DragViewHolder r : ref.activity.tabAdapter.holders) {
                    if (r.namespace.equals((String) payload)) {
                        r.gridAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 5: {
                DragListGridView.Item item = (DragListGridView.Item) payload;
                FavoritesDragListener listener = (FavoritesDragListener) target;
                listener.getClass();
                try {
                    // Only a result whose replacement is non-null is saved; an exception from
                    // loading or saving skips the save silently.
                    SearchMatchStore.SearchMatch searchMatch = MainActivity.tabManager.loadInputOrSearch(item.tooltip, -1, false);
                    boolean hasReplacement = searchMatch.replacement != null;
                    if (hasReplacement) {
                        SearchMatchStore.saveMatch(listener.activity, searchMatch);
                    }
                } catch (Exception e) {
                }
                return;
            }
            case 6: {
                TabLoadCallback callback = (TabLoadCallback) target;
                Integer num = (Integer) payload;
                MainActivity mainActivity = callback.activity;
                try {
                    // The steps run in order: prepare the selection, mark the tab index active if
                    // the tab strip exists, then report the change. An exception at any step skips
                    // the ones after it.
                    MainActivity.prepareTabSelection(mainActivity);
                    BrowserTabs browserTabs = mainActivity.browserTabs;
                    if (browserTabs != null) {
                        browserTabs.setItemActiveIndex(num);
                    }
                    mainActivity.onActiveTabChanged();
                } catch (Exception e) {
                }
                return;
            }
            case 7: {
                BrowserDelegate delegate = (BrowserDelegate) target;
                SessionInfo sessionInfo = (SessionInfo) payload;
                MainActivity activity = delegate.activity;
                try {
                    // If closing the session throws, the sync runnable is never posted and
                    // onTabClosed() is never called.
                    MainActivity.tabManager.closeTab(sessionInfo.session);
                    activity.handler.post(activity.syncRunnable);
                    activity.onTabClosed();
                } catch (Exception e) {
                }
                return;
            }
            case 8: {
                BrowserDelegate delegate = (BrowserDelegate) target;
                MidessExtension midessExtension = (MidessExtension) payload;
                MainActivity activity = delegate.activity;
                try {
                    // While an update is pending, later extensions are ignored rather than
                    // replacing the queued one. Removing callbacks before posting keeps at most
                    // one copy of the task queued, and it runs about 1000 ms later.
                    if (!activity.extensionUpdateTask.pending) {
                        activity.handler.removeCallbacks(activity.extensionUpdateTask);
                        MainActivity.ExtensionUpdateTask updateTask = activity.extensionUpdateTask;
                        updateTask.extension = midessExtension;
                        updateTask.pending = true;
                        activity.handler.postDelayed(activity.extensionUpdateTask, 1000);
                    }
                } catch (Exception e) {
                }
                return;
            }
            case 9: {
                MainActivity.UrlRunnable.FindResultCallback callback = (MainActivity.UrlRunnable.FindResultCallback) target;
                GeckoSession.FinderResult finderResult = (GeckoSession.FinderResult) payload;
                MainActivity.UrlRunnable urlRunnable = callback.parent;
                if (finderResult != null) {
                    // 8 and 0 are the Android View.GONE and View.VISIBLE values. For example,
                    // current 2 and total 5 shows "2/5", while current 0 hides the counter even
                    // though its text becomes "0/5".
                    urlRunnable.activity.findResultCount.setVisibility(finderResult.current == 0 ? 8 : 0);
                    urlRunnable.activity.findResultCount.setText(finderResult.current + "/" + finderResult.total);
                } else {
                    // A null result hides the counter and leaves its earlier text in place.
                    urlRunnable.activity.findResultCount.setVisibility(8);
                }
                return;
            }
            case 10: {
                ((TabDatabase.TaskRunner.CallableTask) target).onComplete(payload);
                return;
            }
            case 11: {
                GeckoTabManager manager = (GeckoTabManager) target;
                WebExtensionController controller = (WebExtensionController) payload;
                manager.getClass();
                try {
                    // Makes the manager's extension delegate handle this controller's prompts; a
                    // failure here is discarded.
                    controller.setPromptDelegate(manager.webExtensionDelegate);
                } catch (Exception e) {
                }
                return;
            }
            case 12: {
                final String string = (String) payload;
                final DnsSecureToggle toggle = (DnsSecureToggle) target;
                toggle.getClass();
                try {
                    // Forwards the string to the tab's result listener; an exception from a
                    // missing listener or from the listener itself is discarded.
                    toggle.tab.resultListener.onResult(string);
                } catch (Exception e) {
                }
                return;
            }
            case 13: {
                FilterPreferences filterPreferences = (FilterPreferences) target;
                ArrayList arrayList = (ArrayList) payload;
                try {
                    filterPreferences.getClass();
                    GsonBuilder gson = new GsonBuilder();
                    // Only fields marked with Gson's @Expose annotation are written, so other
                    // fields of the list items are left out of the JSON.
                    gson.excludeFieldsWithoutExposeAnnotation();
                    String json = gson.create().toJson(arrayList);
                    // commit() writes synchronously and overwrites any earlier value under this
                    // key; an empty list is stored as "[]".
                    filterPreferences.prefs.edit().putString("blacklistfiles", json).commit();
                } catch (Exception e) {
                }
                return;
            }
        }
    }
}

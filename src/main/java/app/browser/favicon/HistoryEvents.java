/*
 * Handles GeckoView history callbacks. History list changes are posted to the UI thread. Each
 * visited URL goes into an in-memory set and, for registered tabs, is also timestamped in the
 * manager's visited map, which is then saved. getVisited answers only from the in-memory set, so
 * entries held only in the manager's map are reported as not visited.
 */
package app.browser.favicon;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager.TabEvents;

import app.browser.callbacks.DelayedPostTask;

import java.util.Date;
import java.util.HashSet;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class HistoryEvents implements GeckoSession.HistoryDelegate {

    /**
     * Grows with each onVisited call and is never cleared in this class; as a set it keeps a
     * repeated URL once.
     */
    public final HashSet<String> visitedUrls = new HashSet<String>();
    public final TabEvents listener;

    public HistoryEvents(TabEvents listener) {
        this.listener = listener;
    }

    @Override
    public void onHistoryStateChange(
            @NonNull GeckoSession session,
            @NonNull GeckoSession.HistoryDelegate.HistoryList historyList
    ) {
        Log.i("HistoryDelegate", "History state updated");
        if (listener != null) {
            listener.manager.postToUi(new DelayedPostTask(
                listener,
                session,
                historyList,
                7
            ));
        }
    }

    @Override
    public GeckoResult<Boolean> onVisited(
            @NonNull GeckoSession session,
            @NonNull String url,
            @Nullable String lastVisitedURL,
            int flags
    ) {
        Log.i("HistoryDelegate", "Visited URL: " + url);

        // Added before any check, so visits from unknown sessions or with no listener still count
        // for getVisited.
        visitedUrls.add(url);

        // Stays true with no listener; it becomes false when the tab is unknown, no browser
        // delegate is set, or any step throws.
        boolean result = true;
        if (listener != null) {
            GeckoTabManager engine = listener.manager;
            try {
                GeckoTabSession tab = engine.tabList.sessionFor(session);
                if (tab != null) {
                    engine.tabList.indexOf(session);
                    if (engine.browserDelegate != null) {
                        // The value is the current time in epoch milliseconds.
                        engine.visitedUrls.put(url, new Date().getTime());
                        engine.saveVisitedUrls();
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        }

        return GeckoResult.fromValue(result);
    }

    @Override
    public GeckoResult<boolean[]> getVisited(
            @NonNull GeckoSession session,
            @NonNull String[] urls
    ) {
        // Answers index by index: for ["a", "b"] with only "b" in the set, the result is [false,
        // true].
        boolean[] result = new boolean[urls.length];
        
        for (int i = 0; i < urls.length; i++) {
            result[i] = visitedUrls.contains(urls[i]);
        }

        return GeckoResult.fromValue(result);
    }
}

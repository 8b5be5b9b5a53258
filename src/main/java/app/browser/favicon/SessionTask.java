/*
 * Runs one of three tab jobs picked by type, reading target, value and payload as different
 * objects for each job. Type 2 records a media state on a session found by id and pauses its media
 * for some states. Type 0 asks the tab manager for a screenshot. Type 1 stores a page's load
 * progress and hands it to the UI thread. Every job swallows its exceptions, and the screenshot
 * job logs them first.
 */
package app.browser.favicon;

import com.pelrelio.browser.BrowserDelegate;
import android.util.Log;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.DnsSecureToggle;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import app.filter.SessionInfo;
import ui.ProgressTask;

import java.lang.ref.WeakReference;

import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.MediaSession;

/**
 * type comes from the constructor: 2 from the first, otherwise as given. Unknown types do nothing.
 */
public final class SessionTask implements Runnable {
    public final int type;
    public final Object target;
    /**
     * The meaning depends on type: the media state for 2, a one-based tab id for 0, and the load
     * progress for 1.
     */
    public final int value;
    /**
     * Cast according to type: a session id string for 2, a capture callback for 0, and a
     * GeckoSession for 1.
     */
    public final Object payload;

    /**
     * Stores the value string as the payload and the engine number as the value, which case 2 then
     * reads as the media state.
     */
    public SessionTask(DnsSecureToggle target, String value, int engine, String ok, BrowserDelegate record) {
        this.type = 2;
        this.target = target;
        this.payload = value;
        this.value = engine;
    }

    public SessionTask(Object target, int value, int type, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (type) {
            default:
                break;
            case 2: {
                String sessionId = (String) payload;
                int mediaState = value;
                DnsSecureToggle toggle = (DnsSecureToggle) target;
                try {
                    // Does nothing unless the toggle's tab has a tab list and the id resolves to a
                    // registered session.
                    if (toggle.tab.tabList != null) {
                        GeckoTabSession tab = SessionRegistry.findById(sessionId);
                        if (tab != null) {
                            tab.historyIndex = mediaState;
                            // Only states 3, 4, 5, 6 and 11 pause media. For example, state 4
                            // pauses every session still reachable through its weak reference,
                            // while state 2 only updates historyIndex.
                            if (mediaState == 3 || mediaState == 4 || mediaState == 5 || mediaState == 6 || mediaState == 11) {
                                for (WeakReference<MediaSession> reference : tab.mediaSessions) {
                                    MediaSession session = reference.get();
                                    if (session != null) {
                                        // Both branches pause. An exception from an active session
                                        // reaches the outer catch and skips the remaining
                                        // references, while one from an inactive session is caught
                                        // here and the loop continues.
                                        if (session.isActive()) {
                                            session.pause();
                                        } else {
                                            try {
                                                session.pause();
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 0: {
                GeckoTabManager.OnCaptureResult data = (GeckoTabManager.OnCaptureResult) payload;
                int tabId = value;
                GeckoTabManager tabManager = (GeckoTabManager) target;
                // Turns the one-based id into an index, so tab id 1 captures index 0.
                int index = tabId - 1;
                try {
                    tabManager.captureScreenshot(data, index);
                } catch (Exception e) {
                    Log.e("SurferTabManager", e.toString());
                }
                break;
            }
            case 1: {
                GeckoSession session = (GeckoSession) payload;
                int progress = value;
                GeckoTabManager tabManager = ((GeckoTabManager.TabEvents) target).manager;
                try {
                    GeckoTabSession tab = SessionRegistry.sessionFor(session);
                    if (tab != null) {
                        boolean current = tabManager.tabList.isActive(session);
                        // Progress is stored under the tab's current URL, replacing any earlier
                        // value for that URL, before the UI update is posted to the activity's UI
                        // thread.
                        tab.pageInfoByUrl.put(tab.currentUrl, progress);
                        BrowserDelegate browserDelegate = tabManager.browserDelegate;
                        if (browserDelegate != null) {
                            SessionInfo info = new SessionInfo(tab);
                            browserDelegate.activity.runOnUiThread(new ProgressTask(browserDelegate, current, info, progress));
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }

        }
    }
}

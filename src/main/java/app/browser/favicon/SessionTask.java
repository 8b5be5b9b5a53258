package app.browser.favicon;

import android.util.Log;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.DnsSecureToggle;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import app.filter.SessionInfo;
import ui.ProgressTask;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.MediaSession;

/**
 * type comes from the constructor: 4 from the first, 2 from the second, otherwise as given.
 * Unknown types fall into default.
 */
public final class SessionTask implements Runnable {
    public final int type;
    public final Object target;
    public final int value;
    public final Object payload;

    public SessionTask(androidx.profileinstaller.b_2 target, int value, Serializable payload) {
        this.type = 4;
        this.target = target;
        this.value = value;
        this.payload = payload;
    }

    /**
     * The ok and record arguments are not stored.
     */
    public SessionTask(DnsSecureToggle target, String value, int engine, String ok, MainActivity.BrowserDelegate record) {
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
            // Handles type 4 and any unlisted type.
            default:
                ((androidx.profileinstaller.b_2) target).b.a(value, (Serializable) payload);
                break;
            case 2: {
                String sessionId = (String) payload;
                int mediaState = value;
                DnsSecureToggle toggle = (DnsSecureToggle) target;
                try {
                    if (toggle.tabManager.tabList != null) {
                        TabSession tab = TabList.findTabById(sessionId);
                        if (tab != null) {
                            tab.mediaState = mediaState;
                            // For these media states every live media session of the tab is
                            // paused. Cleared weak references are skipped.
                            if (mediaState == 3 || mediaState == 4 || mediaState == 5 || mediaState == 6 || mediaState == 11) {
                                for (WeakReference<MediaSession> reference : tab.mediaSessions) {
                                    MediaSession session = reference.get();
                                    if (session != null) {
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
                GeckoTabManager.TabData data = (GeckoTabManager.TabData) payload;
                int tabId = value;
                GeckoTabManager tabManager = (GeckoTabManager) target;
                // tabId is 1-based and the index 0-based: tabId 1 gives index 0.
                int index = tabId - 1;
                try {
                    tabManager.applyTabData(data, index);
                } catch (Exception e) {
                    Log.e("SurferTabManager", e.toString());
                }
                break;
            }
            case 3:
                GeckoRuntime.b((GeckoRuntime) target, (GeckoResult) payload, value);
                break;
            case 1: {
                GeckoSession session = (GeckoSession) payload;
                int progress = value;
                GeckoTabManager tabManager = ((GeckoTabManager.EngineCallback) target).tabManager;
                try {
                    TabSession tab = TabList.findTab(session);
                    if (tab != null) {
                        boolean current = tabManager.tabList.isActiveTab(session);
                        // Progress is recorded per URL, and the UI update is posted to the
                        // activity's main thread.
                        tab.progressByUrl.put(tab.url, progress);
                        MainActivity.BrowserDelegate tabCallbacks = tabManager.tabCallbacks;
                        if (tabCallbacks != null) {
                            SessionInfo info = new SessionInfo(tab);
                            tabCallbacks.activity.runOnUiThread(new ProgressTask(tabCallbacks, current, info, progress));
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }

        }
    }
}

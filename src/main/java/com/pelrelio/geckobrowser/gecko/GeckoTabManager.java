/*
 * Owns the browser's GeckoView tabs. It builds the process-wide GeckoRuntime once, creates
 * GeckoTabSession objects kept in the static SessionRegistry.sessions list, wires each session's
 * delegates, and switches, closes, reloads and restores them. Tab events from the session
 * delegates go through TabEvents onto uiHandler, a main-looper WorkerHandler, while background
 * work runs on a static worker-thread WorkerHandler. Both handlers can be paused so that posts are
 * held and replayed on resume. Operations that switch or restore tabs pause both handlers and
 * resume them in a finally block, so listeners see only the finished state. After each change,
 * saveTabState stores the open sessions' hash codes, and restoreTabs maps those saved ids onto
 * newly created sessions.
 */
package com.pelrelio.geckobrowser.gecko;

import version.info.ActionCallback;
import app.cache.ImageCache;
import app.heartbeat.DelayedAction;
import app.filter.FilterPreferences;
import app.filter.SessionInfo;
import app.browser.callbacks.DelayedPostTask;
import app.browser.callbacks.TabLoadRunnable;
import app.util.UrlUtils;

import com.pelrelio.browser.AllowedHosts;
import com.pelrelio.browser.BrowserDelegate;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.ServiceDetector;
import com.pelrelio.browser.component.AutoCompleteUrl;
import com.pelrelio.geckobrowser.ext.SearchProviders;
import com.google.gson.Gson;

import app.browser.favicon.AddonUpdateCallback;
import app.browser.favicon.BlockingDelegate;
import app.browser.favicon.ContentEvents;
import app.browser.favicon.ExtensionDelegate;
import app.browser.favicon.ExtensionTabListener;
import app.browser.favicon.ExtensionUpdateTask;
import app.browser.favicon.GeckoPermissionDelegate;
import app.browser.favicon.GeckoProgressListener;
import app.browser.favicon.GeckoScrollListener;
import app.browser.favicon.GeckoTabSession;
import app.browser.favicon.HistoryEvents;
import app.browser.favicon.MediaSessionTracker;
import app.browser.favicon.NavigationHandler;
import app.browser.favicon.NotificationTask;
import tabs.PromptHandler;
import app.browser.favicon.SecurityCenter;
import app.browser.favicon.SessionLoadTask;
import app.browser.favicon.SessionRegistry;
import app.browser.favicon.SessionTask;
import app.browser.favicon.SessionUrlTask;
import app.browser.favicon.SiteSettings;
import app.browser.favicon.TabActionTask;
import app.browser.favicon.TabEventTask;
import app.browser.favicon.WebExtensionDelegate;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.gecko.GeckoAppShell;
import org.mozilla.geckoview.BasicSelectionActionDelegate;
import org.mozilla.geckoview.ContentBlocking;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoRuntimeSettings;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSessionSettings;
import org.mozilla.geckoview.SessionFinder;
import org.mozilla.geckoview.WebExtension;
import org.mozilla.geckoview.WebExtensionController;
import org.mozilla.geckoview.WebNotification;
import org.mozilla.geckoview.WebNotificationDelegate;

public final class GeckoTabManager
        implements ExtensionTabListener, SharedPreferences.OnSharedPreferenceChangeListener, TabsStateStore.LoadListener {

    // Handler that holds back messages and runnables while it is paused.
    public static final class WorkerHandler extends Handler {
        /**
         * A runnable held back while paused, together with the delay it must still be posted with
         * once the handler resumes. A delay of 0 means a plain post.
         */
        public static final class DelayedRunnable {
            public final Runnable task;
            public final long delayMillis;

            public DelayedRunnable(Runnable runnable, long delayMillis) {
                this.task = runnable;
                this.delayMillis = delayMillis;
            }
        }

        /**
         * Runnables posted through post2 or postDelayed2 while paused. flushQueue replays them
         * first in, first out.
         */
        public final ArrayList<DelayedRunnable> deferredRunnables = new ArrayList<>();
        /**
         * Copies of messages that reached dispatchMessage while the handler was paused or stopped.
         * Message.obtain copies them because the Looper recycles the original once dispatch
         * returns.
         */
        public final ArrayList<Message> deferredMessages = new ArrayList<>();
        public boolean paused = false;
        /**
         * paused is set by pause and cleared by resume. running is only ever cleared, by
         * stopWorkerThread, and from then on messages are held and flushQueue replays nothing.
         */
        public boolean running = true;
        /**
         * Guards paused, running and both deferred lists. The manager's postDelayed2 also takes
         * this lock when it adds to deferredRunnables directly.
         */
        public final Object lock = new Object();

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        /**
         * Every message passes through here, including posted runnables. While the handler is
         * paused or stopped, a copy is stored instead of run, so work posted just before a pause
         * still waits until resume.
         */
        @Override // android.os.Handler
        public final void dispatchMessage(Message message) {
            try {
                synchronized (this.lock) {
                    if (this.paused || !this.running) {
                        this.deferredMessages.add(Message.obtain(message));
                    } else {
                        super.dispatchMessage(message);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Returns at once while the handler is paused or stopped, so held work stays queued. It is
         * called from resume with the lock already held.
         */
        public final void flushQueue() {
            try {
                if (this.paused || !this.running) {
                    return;
                }
                // Each held message goes to the front of the queue, so they are taken last first
                // and come back in the order they arrived.
                while (this.deferredMessages.size() > 0) {
                    // Example: with A then B held, B is sent to the front first and A is then
                    // placed in front of it, so the queue runs A, B.
                    Message message = this.deferredMessages.remove(this.deferredMessages.size() - 1);
                    sendMessageAtFrontOfQueue(message);
                }
                // Runnables keep their arrival order but go to the back of the queue, so they run
                // after the replayed messages. A nonzero delay counts from this replay, not from
                // the original post.
                while (this.deferredRunnables.size() > 0) {
                    DelayedRunnable delayedRunnable = this.deferredRunnables.get(0);
                    this.deferredRunnables.remove(0);
                    long j = delayedRunnable.delayMillis;
                    Runnable runnable = delayedRunnable.task;
                    if (j == 0) {
                        post(runnable);
                    } else {
                        postDelayed(runnable, j);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Only sets the flag. Runnables already in the looper queue are caught later by
         * dispatchMessage, when they come up.
         */
        public final void pause() {
            try {
                synchronized (this.lock) {
                    this.paused = true;
                }
            } catch (Exception e) {
            }
        }

        /**
         * Posts with no delay, or adds the runnable to deferredRunnables while paused so that
         * resume posts it. Unlike dispatchMessage, it checks only paused and not running.
         */
        public final void post2(Runnable runnable) {
            try {
                synchronized (this.lock) {
                    if (this.paused) {
                        this.deferredRunnables.add(new DelayedRunnable(runnable, 0L));
                    } else {
                        post(runnable);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Clears paused and replays everything held. The replay happens inside the lock, so no
         * concurrent post2 can slip between the held items.
         */
        public final void resume() {
            try {
                synchronized (this.lock) {
                    this.paused = false;
                    flushQueue();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Repeats the paused/stopped check for messages without a callback. The base
         * dispatchMessage hands those to this method while the lock is still held.
         */
        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            try {
                synchronized (this.lock) {
                    if (this.paused || !this.running) {
                        this.deferredMessages.add(Message.obtain(message));
                    } else {
                        super.handleMessage(message);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runnable form of captureScreenshot for the active tab. It stores a copy of the GeckoView's
     * pixels in the tab's favicon field and reports to an ActionCallback instead of an
     * OnCaptureResult.
     */
    public final class CapturePreviewTask implements Runnable {
        public final ActionCallback callback;

        public CapturePreviewTask(ActionCallback actionCallback) {
            this.callback = actionCallback;
        }

        @Override // java.lang.Runnable
        public final void run() {
            final ActionCallback actionCallback = this.callback;
            final GeckoTabManager geckoTabManager = GeckoTabManager.this;
            try {
                final GeckoTabSession activeTab = geckoTabManager.getActiveTab();
                if (activeTab != null) {
                    // The capture is taken only when the view currently shows the registry's
                    // active session. Otherwise the result is false and nothing is captured.
                    if (geckoTabManager.tabList.isActive(geckoTabManager.geckoView.getSession())) {
                        geckoTabManager.geckoView.capturePixels().then(new GeckoResult.OnValueListener() {
                            @Override // org.mozilla.geckoview.GeckoResult.OnValueListener
                            public final GeckoResult onValue(Object obj) {
                                Bitmap bitmap = (Bitmap) obj;
                                try {
                                    if (bitmap != null) {
                                        activeTab.favicon = bitmap.copy(bitmap.getConfig(), true);
                                    }
                                    actionCallback.onResult(true);
                                    return null;
                                } catch (Exception unused) {
                                    actionCallback.onResult(false);
                                    return null;
                                }
                            }
                        }).exceptionally(new GeckoResult.OnExceptionListener<Throwable>() {
                            @Override // org.mozilla.geckoview.GeckoResult.OnExceptionListener
                            public final GeckoResult<Throwable> onException(Throwable th) {
                                try {
                                    actionCallback.onResult(false);
                                    return null;
                                } catch (Exception unused) {
                                    return null;
                                }
                            }
                        }).setCancellationDelegate(new GeckoResult.CancellationDelegate() {
                            @Override // org.mozilla.geckoview.GeckoResult.CancellationDelegate
                            public final GeckoResult<Boolean> cancel() {
                                try {
                                    // A cancelled capture counts as success here, as in
                                    // CancelCallback.
                                    actionCallback.onResult(true);
                                    return null;
                                } catch (Exception unused) {
                                    return null;
                                }
                            }
                        });
                    } else {
                        actionCallback.onResult(false);
                    }
                } else {
                    actionCallback.onResult(false);
                }
            } catch (Exception unused) {
                // An exception before the capture starts, for instance from capturePixels, also
                // reports false.
                actionCallback.onResult(false);
            }
        }
    }

    public interface OnTabReady {
        void onReady();
    }

    /** Receives a text result for the manager's owner (TaskRunnable kind 12). */
    public interface ResultListener {
        void onResult(String result);
    }

    /** An on/off switch shared by every tab. */
    public static final class SharedToggle {
        public boolean enabled;

        public final void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Construction parameters. The constructor reads only view and startIndex from them.
     */
    public static final class GeckoViewConfig {
        public CustomGeckoView view;
        public String url;
        public int leftOffset;
        public int topOffset;
        public int bottomOffset;
        public int startIndex;
    }

    /**
     * Cancels a pending CapturePreviewTask on uiHandler and clears pendingCapture. It then removes
     * any further queued posts of this same cleanup task.
     */
    public final class CleanupTask implements Runnable {
        @Override // java.lang.Runnable
        public final void run() {
            try {
                if (GeckoTabManager.this.pendingCapture != null) {
                    GeckoTabManager.this.uiHandler.removeCallbacks(GeckoTabManager.this.pendingCapture);
                }
                GeckoTabManager.this.pendingCapture = null;
                GeckoTabManager.this.uiHandler.removeCallbacks(GeckoTabManager.this.cleanupTask);
            } catch (Exception e) {
            }
        }
    }

    /**
     * captured is true for a successful or cancelled capture. It is false when there is no active
     * tab, when the view shows another session, or when capturing fails.
     */
    public interface OnCaptureResult {
        void onResult(boolean captured);
    }

    // Waits until about:blank has finished loading before loading the URL.
    public final class LoadUrlTask implements Runnable {
        public final GeckoTabSession tab;
        public final String url;

        public LoadUrlTask(GeckoTabSession geckoTabSession, String url) {
            this.tab = geckoTabSession;
            this.url = url;
        }

        @Override // java.lang.Runnable
        public final void run() {
            GeckoTabSession geckoTabSession = this.tab;
            boolean z = true;
            try {
                HashMap<String, Integer> hashMap = geckoTabSession.pageInfoByUrl;
                // pageInfoByUrl maps a URL to a value, and about:blank counts as finished once its
                // value reaches 100. A null map or a missing entry keeps z true, so the task
                // waits.
                if (hashMap != null && hashMap.containsKey("about:blank") && hashMap.get("about:blank").intValue() >= 100) {
                    z = false;
                }
            } catch (Exception unused) {
                // If reading the map throws, the task ends and the URL is never loaded.
                return;
            }
            String str = this.url;
            GeckoTabManager geckoTabManager = GeckoTabManager.this;
            try {
                if (z) {
                    // Posts a fresh task every 200 ms until about:blank reaches 100. It goes
                    // through postDelayed2, so it is held while uiHandler is paused.
                    geckoTabManager.postDelayed2(geckoTabManager.new LoadUrlTask(geckoTabSession, str), 200);
                } else {
                    // Once the blank page has finished, the URL replaces it. Listeners then hear
                    // the new URL and the tab count, and the tab list is saved.
                    geckoTabSession.loadUriWithFlags(1, str);
                    if (geckoTabManager.tabListener != null) {
                        geckoTabManager.tabListener.onUrlChanged(geckoTabSession.getCurrentUri(), geckoTabSession);
                        geckoTabManager.tabListener.onTabCountChanged(SessionRegistry.sessions.size());
                    }
                    geckoTabManager.saveTabState();
                }
            } catch (Exception unused2) {
            }
        }
    }

    /**
     * Receives web notifications from the runtime. It hands them to a NotificationTask on the UI
     * handler, kind 1 to show and kind 0 to close.
     */
    public final class NotificationDelegate
            implements WebNotificationDelegate {
        public final Context context;
        public final MainActivity activity;
        public final NotificationManager notificationManager;
        public final GeckoTabManager tabManager = GeckoTabManager.this;

        public NotificationDelegate(Context context, MainActivity mainActivity) {
            this.context = context;
            this.activity = mainActivity;
            this.notificationManager = context.getSystemService(NotificationManager.class);
            // From Android 8 a notification shows only on a channel (NotificationTask posts on the first, DownloadManager's progress on the second).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.notificationManager.createNotificationChannel(new android.app.NotificationChannel("web_notifications", context.getString(com.pelrelio.browser.R.string.web_notifications), NotificationManager.IMPORTANCE_DEFAULT));
                this.notificationManager.createNotificationChannel(new android.app.NotificationChannel("SecureBrowserDownload", context.getString(com.pelrelio.browser.R.string.downloads_title), NotificationManager.IMPORTANCE_LOW));
            }
        }

        @Override // org.mozilla.geckoview.WebNotificationDelegate
        public final void onCloseNotification(WebNotification webNotification) {
            GeckoTabManager.this.postToUi(new NotificationTask(this, webNotification, 0));
        }

        @Override // org.mozilla.geckoview.WebNotificationDelegate
        public final void onShowNotification(WebNotification webNotification) {
            GeckoTabManager.this.postToUi(new NotificationTask(this, webNotification, 1));
        }
    }

    /**
     * Listener passed to the content, history, blocking, progress and navigation delegates and to
     * SiteSettings. Each callback wraps its arguments in a task and posts it through postToUi. All
     * tab updates therefore run on the main looper and are held while uiHandler is paused.
     */
    public final class TabEvents {
        public final GeckoTabManager manager = GeckoTabManager.this;

        public final void postToUi(Runnable runnable) {
            GeckoTabManager.this.postToUi(runnable);
        }

        public final void onProgressChange(GeckoSession geckoSession, int progress) {
            GeckoTabManager.this.postToUi(new SessionTask(this, progress, 1, geckoSession));
        }

        public final void onSecurityChange(GeckoSession geckoSession, GeckoSession.ProgressDelegate.SecurityInformation securityInformation) {
            GeckoTabManager.this.postToUi(new DelayedPostTask(this, geckoSession, securityInformation, 9));
        }

        public final void onSessionStateChange(GeckoSession geckoSession, GeckoSession.SessionState sessionState) {
            GeckoTabManager.this.postToUi(new DelayedPostTask(this, geckoSession, sessionState, 5));
        }

        public final void onUrlChanged(String url, GeckoSession geckoSession) {
            GeckoTabManager.this.postToUi(new SessionUrlTask(this, geckoSession, url, 2));
        }

        public final void onTabAdded(GeckoTabSession geckoTabSession) {
            GeckoTabManager.this.postToUi(new SessionLoadTask(this, geckoTabSession, 1));
        }

        public final void onTabCountChanged(int count) {
            GeckoTabManager.this.postToUi(new TabEventTask(this, count, 2));
        }
    }

    /**
     * Site settings shared by all tabs. Each new manager replaces them, and
     * onSharedPreferenceChanged keeps them in sync.
     */
    public static SiteSettings appSettings;
    /**
     * Built once by initRuntime during the first construction and reused by every later manager.
     */
    public static GeckoRuntime runtime;
    /**
     * Extras from the launching activity's intent, passed into the runtime settings when the
     * runtime is built.
     */
    public static Bundle runtimeExtras;
    /**
     * Both maps are keyed by a session's hashCode. A missing key reads as false in canGoBack and
     * canGoForward.
     */
    public static final HashMap<Integer, Boolean> canGoBackMap = new HashMap<>();
    public static final HashMap<Integer, Boolean> canGoForwardMap = new HashMap<>();
    /**
     * Set at the end of a constructor that completes. A constructor that throws partway leaves the
     * previous value in place.
     */
    public static GeckoTabManager instance = null;
    /**
     * ensureWorkerThread creates the thread, its looper and its handler together, and
     * stopWorkerThread clears all three together, in both cases under lock.
     */
    public static HandlerThread workerThread = null;
    public static WorkerHandler workerHandler = null;
    public static Looper workerLooper = null;
    /**
     * Plain main-thread handler. Unlike uiHandler, it is never paused.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards the three worker fields. Code that pauses or resumes the worker handler reads the
     * field under this lock.
     */
    public static final Object lock = new Object();
    /** Whether drawing over the tabs is on (ToggleClickListener flips it). */
    public static final SharedToggle drawOverTabs = new SharedToggle();
    public String url;
    public boolean initialized;
    public WebExtensionDelegate webExtensionDelegate = null;
    public MidessExtension extension = null;
    public SecurityCenter tabHelper = null;
    public final HashMap<String, Integer> urlTabIds = new HashMap<>();
    public final HashMap<Integer, WebNotification> notifications = new HashMap<>();
    public int tabLimit = 100;
    /**
     * Map from URL to a long value, saved as JSON under the preference key vistedurls by
     * loadVisitedUrls and saveVisitedUrls.
     */
    public HashMap<String, Long> visitedUrls;
    /**
     * WorkerHandler on the main looper. Tab events, delayed tab tasks and onTabReady callbacks go
     * through it, so they can be held during tab switches and restores.
     */
    public WorkerHandler uiHandler;
    public final TabEvents tabListener;
    public final ExtensionHostCallbacks extensionCallbacks;
    public CapturePreviewTask pendingCapture;
    public final CleanupTask cleanupTask;
    /**
     * Context id given to GeckoSessionSettings for every session createSession builds, so all tabs
     * share one storage context.
     */
    public String contextId;
    public boolean restoring;
    /**
     * Fallback passed to SearchProviders.selectedOrDefault. It is refreshed when the
     * searchproviderselected preference changes.
     */
    public int searchProviderIndex;
    public boolean hasStarted;
    public Context context;
    public MainActivity activity;
    public CustomGeckoView geckoView;
    public BrowserDelegate browserDelegate;
    /**
     * When false, createTab returns the active tab instead of creating a new one, as long as a tab
     * is active.
     */
    public boolean allowNewTabs;
    public int startIndex;
    /**
     * Holds the active index. The tabs themselves live in the static SessionRegistry.sessions,
     * which every manager shares.
     */
    public SessionRegistry tabList;
    /** The last location a tab reported, and its registrable domain. */
    public String currentLocation;
    public String currentDomain;
    public ResultListener resultListener;

    /**
     * The order of setup matters. The worker thread and uiHandler exist before anything can post,
     * appSettings is set before initRuntime reads its colorScheme, and the runtime exists before
     * the web extension, notification and runtime delegates are attached to it. Any exception
     * silently skips the rest, leaving later fields unset and instance unchanged.
     */
    public GeckoTabManager(Intent intent, MainActivity mainActivity, GeckoViewConfig geckoViewConfig, BrowserDelegate browserDelegate) {
        new HashMap<>();
        this.visitedUrls = new HashMap<>();
        this.uiHandler = null;
        this.tabListener = new TabEvents();
        this.extensionCallbacks = new ExtensionHostCallbacks(this);
        this.pendingCapture = null;
        this.cleanupTask = new CleanupTask();
        try {
            ensureWorkerThread();
            this.contextId = "cookie_context";
            this.tabHelper = new SecurityCenter(mainActivity);
            this.restoring = false;
            this.searchProviderIndex = 0;
            this.hasStarted = false;
            this.context = mainActivity.getApplicationContext();
            this.activity = mainActivity;
            WorkerHandler workerHandler2 = new WorkerHandler(Looper.getMainLooper());
            this.uiHandler = workerHandler2;
            CustomGeckoView customGeckoView = geckoViewConfig.view;
            this.geckoView = customGeckoView;
            this.browserDelegate = browserDelegate;
            this.allowNewTabs = true;
            customGeckoView.setActions(new MainActionsListener(this));
            this.startIndex = geckoViewConfig.startIndex;
            SessionRegistry sessionRegistry = new SessionRegistry();
            sessionRegistry.currentIndex = 0;
            this.tabList = sessionRegistry;
            this.tabListener.onTabCountChanged(SessionRegistry.sessions.size());
            appSettings = new SiteSettings(this.context, this.tabListener);
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            defaultSharedPreferences.registerOnSharedPreferenceChangeListener(this);
            appSettings.syncFromPreferences(this.context, defaultSharedPreferences, true);
            GeckoAppShell.setApplicationContext(mainActivity.getApplicationContext());
            // Only the first manager in the process builds the runtime. Later managers reuse it
            // and their intent extras are not read.
            if (runtime == null) {
                runtimeExtras = mainActivity.getIntent().getExtras();
                intent.getBooleanExtra("use_multiprocess", true);
                intent.getBooleanExtra("full_accessibility_tree", false);
                initRuntime(this.context);
            }
            if (this.webExtensionDelegate == null) {
                WebExtensionDelegate webExtensionDelegate = new WebExtensionDelegate(this.tabList);
                this.webExtensionDelegate = webExtensionDelegate;
                this.tabList.actionHandler = webExtensionDelegate;
                runtime.getWebExtensionController().setDebuggerDelegate(this.webExtensionDelegate);
            }
            if (this.extension == null) {
                this.extension = new MidessExtension(mainActivity, runtime, this.context, this.webExtensionDelegate, workerHandler2, this.extensionCallbacks);
            }
            runtime.setWebNotificationDelegate(new NotificationDelegate(this.context, mainActivity));
            MidessSession.getInstance(this.context).callbacks = new DnsSecureToggle(this, browserDelegate);
            runtime.setDelegate(new ExtensionDelegate(this));
            WebExtensionDelegate webExtensionDelegate2 = this.webExtensionDelegate;
            // Held as a weak reference, so the delegate does not keep this manager reachable.
            webExtensionDelegate2.tabManagerRef = new WeakReference<>(this);
            loadVisitedUrls();
            // Registers for onStateLoaded, so tabs stored after startup can still be restored.
            TabsStateStore.loadListeners.add(this);
            instance = this;
        } catch (Exception unused) {
        }
    }

    /**
     * Compares the session's viewport mode with the desktop-mode setting for the host of the tab's
     * current URL. On a mismatch, it sets both viewport and user-agent mode to 1 for desktop or 0
     * otherwise and returns true. Example: with desktop mode set for the host and a viewport of 0,
     * z is true and z2 is false, so both modes become 1. It returns false when nothing changes or
     * anything throws.
     */
    public final boolean applyViewportMode(GeckoSession geckoSession) {
        try {
            String normalizeUrl = UrlUtils.getHost2(SessionRegistry.sessionFor(geckoSession).currentUrl);
            boolean z = appSettings.isDesktopMode(normalizeUrl);
            int viewportMode = geckoSession.getSettings().getViewportMode();
            boolean z2 = true;
            if (viewportMode != 1) {
                z2 = false;
            }
            if (z2 != z) {
                geckoSession.getSettings().setViewportMode(z ? 1 : 0);
                geckoSession.getSettings().setUserAgentMode(z ? 1 : 0);
                return true;
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * An i of 0 reports false without capturing. Otherwise the capture runs only for an active tab
     * that the view shows, and the value, failure and cancellation listeners report true, false
     * and true. An IllegalStateException hands i and the callback to a SessionTask posted on
     * mainHandler 100 ms later. Any other exception reports false.
     */
    public final void captureScreenshot(OnCaptureResult onCaptureResult, int i) {
        try {
            if (i != 0) {
                GeckoTabSession activeTab = getActiveTab();
                if (activeTab != null) {
                    if (this.tabList.isActive(this.geckoView.getSession())) {
                        this.geckoView
                                .capturePixels()
                                .then(new ScreenshotValueCallback(activeTab, onCaptureResult))
                                .exceptionally(new ExceptionCallback(onCaptureResult))
                                .setCancellationDelegate(new CancelCallback(onCaptureResult));
                        return;
                    } else {
                        onCaptureResult.onResult(false);
                        return;
                    }
                }
                onCaptureResult.onResult(false);
                return;
            }
            onCaptureResult.onResult(false);
        } catch (IllegalStateException unused) {
            mainHandler.postDelayed(new SessionTask(this, i, 0, onCaptureResult), 100L);
        } catch (Exception unused3) {
            onCaptureResult.onResult(false);
        }
    }

    /**
     * Asks the runtime to update the extension held by webExtensionDelegate and passes the result
     * through ExtensionUpdateTask kind 1. The value then goes to AddonUpdateCallback kind 0 and an
     * error to kind 1, both with the dialog builder. With no extension loaded, the chain completes
     * at once with null.
     */
    public final void checkExtensionUpdate() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(2131820889);
            WebExtensionDelegate webExtensionDelegate = this.webExtensionDelegate;
            (webExtensionDelegate.webExtension == null
                    ? GeckoResult.fromValue(null)
                    : runtime.getWebExtensionController().update(webExtensionDelegate.webExtension)
                            .then(new ExtensionUpdateTask(webExtensionDelegate, 1)))
                    .accept(
                            new AddonUpdateCallback(builder, 0),
                            new AddonUpdateCallback(builder, 1));
        } catch (Exception unused) {
        }
    }

    /**
     * With more than one tab, closing the active tab first selects a replacement. That is the tab
     * whose hashCode equals this tab's loadFlags (the tab active when createTab made it), or else
     * the next tab, or the previous one when this tab is last. Closing a background tab selects
     * nothing. With a single tab, url is set to a fixed data: page and showTab replaces the tab
     * with a fresh session.
     */
    public final void closeTabAndSelectNext(GeckoTabSession geckoTabSession) {
        SessionRegistry sessionRegistry = this.tabList;
        try {
            if (SessionRegistry.sessions.size() > 1) {
                GeckoTabSession geckoTabSession2 = null;
                if (sessionRegistry.isActive(geckoTabSession)) {
                    int activeIndex = sessionRegistry.currentIndex;
                    int parentId = geckoTabSession.loadFlags;
                    if (parentId != 0) {
                        int i = 0;
                        while (true) {
                            ArrayList<GeckoTabSession> sessions = SessionRegistry.sessions;
                            if (i >= sessions.size()) {
                                i = -1;
                                break;
                            }
                            try {
                                // Sessions are matched by hashCode, the same id saveTabState
                                // stores. An exception on one entry only skips that entry.
                                if (sessions.get(i).hashCode() == parentId) {
                                    break;
                                }
                            } catch (Exception unused) {
                            }
                            i++;
                        }
                        if (i >= 0) {
                            geckoTabSession2 = SessionRegistry.sessionAt(i);
                        }
                    }
                    if (geckoTabSession2 == null) {
                        // Example: for tabs A, B, C with C active and no parent link, activeIndex
                        // 2 equals size - 1, so B is chosen.
                        if (activeIndex == SessionRegistry.sessions.size() - 1) {
                            geckoTabSession2 = SessionRegistry.sessionAt(activeIndex - 1);
                        } else {
                            geckoTabSession2 = SessionRegistry.sessionAt(activeIndex + 1);
                        }
                    }
                    selectTabInternal(geckoTabSession2, true, true, true, null);
                }
                sessionRegistry.closeTab(this.context, geckoTabSession);
                if (this.tabListener != null) {
                    this.tabListener.onTabCountChanged(SessionRegistry.sessions.size());
                }
                saveTabState();
                if (geckoTabSession2 != null) {
                    selectTabInternal(geckoTabSession2, true, true, true, null);
                }
                return;
            }
            // Base64 data: page that showTab loads into the replacement tab.
            this.url = "data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=";
            showTab(geckoTabSession);
        } catch (Exception unused2) {
        }
    }

    /**
     * Returns true when it consumed the back press. A fullscreen tab leaves fullscreen first;
     * otherwise a tab with a true entry in canGoBackMap stops loading and goes back. It returns
     * false with no tab, no recorded back history, or an error.
     */
    public final boolean handleBackPress() {
        try {
            GeckoSession tab = SessionRegistry.sessionAt(this.tabList.currentIndex);
            boolean canGoBack;
            if (tab != null) {
                canGoBack = canGoBack(tab.hashCode());
                // The cast relies on setupSessionDelegates having set a ContentEvents. Any other
                // delegate type throws, and the method returns false.
                ContentEvents contentEvents = (ContentEvents) tab.getContentDelegate();
                if (contentEvents != null && contentEvents.fullscreen) {
                    tab.exitFullScreen();
                    return true;
                }
            } else {
                canGoBack = false;
            }
            if (canGoBack && tab != null) {
                tab.stop();
                tab.goBack();
                return true;
            }
        } catch (Exception unused) {
        }
        return false;
    }

    /**
     * Reads a boolean preference whose key comes from a string resource. It defaults to true, and
     * any error also gives true.
     */
    public static boolean isBlockingEnabled(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                    .getBoolean(context.getString(2131820734), true);
        } catch (Exception unused) {
            return true;
        }
    }

    /**
     * Creates the worker thread once per process. getLooper blocks until the started thread has
     * its looper, so the handler can be built right after.
     */
    public static void ensureWorkerThread() {
        try {
            synchronized (lock) {
                if (workerThread == null) {
                    HandlerThread handlerThread = new HandlerThread("MidessExtension", 1);
                    workerThread = handlerThread;
                    handlerThread.start();
                    Looper looper = workerThread.getLooper();
                    workerLooper = looper;
                    workerHandler = new WorkerHandler(looper);
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Drops the runnable when no worker exists. Otherwise the runnable is held while the worker is
     * paused.
     */
    public static void postToWorker(Runnable runnable) {
        try {
            synchronized (lock) {
                WorkerHandler workerHandler2 = workerHandler;
                if (workerHandler2 != null) {
                    workerHandler2.post2(runnable);
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Marks the handler as not running first, so anything still being dispatched is held rather
     * than run. It then clears the queue and quits the looper. The three fields are nulled even if
     * shutdown throws, so ensureWorkerThread can later start a new thread.
     */
    public static void stopWorkerThread() {
        try {
            synchronized (lock) {
                try {
                    WorkerHandler workerHandler2 = workerHandler;
                    if (workerHandler2 != null) {
                        try {
                            synchronized (workerHandler2.lock) {
                                workerHandler2.running = false;
                            }
                        } catch (Exception unused) {
                        }
                        workerHandler.removeCallbacksAndMessages(null);
                        try {
                            workerLooper.quit();
                        } catch (Exception unused2) {
                        }
                        workerThread.quit();
                    }
                } catch (Exception unused3) {
                }
                workerHandler = null;
                workerLooper = null;
                workerThread = null;
            }
        } catch (Exception unused4) {
        }
    }

    /**
     * Keys are session hash codes, matching canGoBack, canGoForward and handleBackPress.
     */
    public static void setCanGoBack(int i, boolean z) {
        try {
            canGoBackMap.put(i, z);
        } catch (Exception unused) {
        }
    }

    public static void setCanGoForward(int i, boolean z) {
        try {
            canGoForwardMap.put(i, z);
        } catch (Exception unused) {
        }
    }

    /**
     * Builds the runtime only if none exists. isBlockingEnabled picks the content blocking: fixed
     * anti-tracking, safe-browsing, cookie and protection levels when on, all 0 when off. A
     * config.yaml with preference overrides is written into the app's files directory and passed
     * as the config file path. If the write fails, only the error is logged and no path is set.
     */
    public static void initRuntime(Context context) {
        if (runtime == null) {
            GeckoRuntimeSettings.Builder navigationDelegate = new GeckoRuntimeSettings.Builder();
            Bundle bundle = runtimeExtras;
            if (bundle != null) {
                navigationDelegate.extras(bundle);
            }
            boolean blocking = isBlockingEnabled(context);
            navigationDelegate
                    .remoteDebuggingEnabled(false)
                    .pauseForDebugger(false)
                    .consoleOutput(false)
                    .debugLogging(false)
                    .forceUserScalableEnabled(false)
                    .contentBlocking(
                            blocking
                                    ? new ContentBlocking.Settings.Builder()
                                            .antiTracking(302)
                                            .safeBrowsing(15360)
                                            .cookieBehavior(4)
                                            .enhancedTrackingProtectionLevel(1)
                                            .build()
                                    : new ContentBlocking.Settings.Builder()
                                            .antiTracking(0)
                                            .safeBrowsing(0)
                                            .cookieBehavior(0)
                                            .enhancedTrackingProtectionLevel(0)
                                            .build())
                    .preferredColorScheme(appSettings.colorScheme)
                    .aboutConfigEnabled(false);
            File filesDir = context.getFilesDir();
            String str = null;
            if (filesDir != null) {
                try {
                    File file = new File(filesDir, "config.yaml");
                    String absolutePath = file.getAbsolutePath();
                    // The file is deleted and written afresh on each build, so it holds exactly
                    // these two preferences.
                    if (file.exists()) {
                        file.delete();
                    }
                    OutputStreamWriter outputStreamWriter =
                            new OutputStreamWriter(new FileOutputStream(file));
                    try {
                        outputStreamWriter.write(
                                "prefs:\n  gfx.webrender.enabled: true\n  dom.disable_open_during_load: false\n");
                    } finally {
                        // close runs even when write throws. The outer catch then logs the error
                        // and str stays null.
                        outputStreamWriter.close();
                    }
                    str = absolutePath;
                } catch (Exception e) {
                    Log.e("Exception", "File write failed: " + e.toString());
                }
            }
            if (str != null) {
                navigationDelegate.configFilePath(str);
            }
            runtime = GeckoRuntime.create(context, navigationDelegate.build());
            FilterPreferences filterPreferences = FilterPreferences.getInstance(context);
            // The secure DNS mode comes from the startdns value in FilterPreferences, which
            // defaults to 1.
            runtime.getSettings().setNetworkDnsSecure(filterPreferences.prefs.getInt("startdns", 1));
        }
    }

    /**
     * False for a session with no entry, so a tab reports no back history until an entry is stored
     * for it.
     */
    public static boolean canGoBack(int i) {
        try {
            HashMap<Integer, Boolean> hashMap = canGoBackMap;
            if (hashMap != null && hashMap.containsKey(i)) {
                return hashMap.get(i).booleanValue();
            }
        } catch (Exception unused) {
        }
        return false;
    }

    public static boolean canGoForward(int i) {
        try {
            HashMap<Integer, Boolean> hashMap = canGoForwardMap;
            if (hashMap != null && hashMap.containsKey(i)) {
                return hashMap.get(i).booleanValue();
            }
        } catch (Exception unused) {
        }
        return false;
    }

    /**
     * Shows the tab and marks it active for extensions and in stored state. Errors are swallowed.
     */
    public final void activateTab(GeckoTabSession geckoTabSession) {
        try {
            switchToTab(geckoTabSession, true);
        } catch (Exception unused) {
        }
    }

    /**
     * Sets the delegates on the given session and opens it with the shared runtime if needed
     * before it joins the list. The tab is then shown, the browser delegate is told to update, and
     * the tab list is saved.
     */
    public final void addTab(GeckoTabSession geckoTabSession) {
        try {
            setupSessionDelegates(geckoTabSession);
            if (!geckoTabSession.isOpen()) {
                geckoTabSession.open(runtime);
            }
            geckoTabSession.getSettings().getFullAccessibilityTree();
            ArrayList<GeckoTabSession> sessions = SessionRegistry.sessions;
            sessions.add(geckoTabSession);
            activateTab(geckoTabSession);
            BrowserDelegate browserDelegate = this.browserDelegate;
            if (browserDelegate != null) {
                sessions.size();
                browserDelegate.postUpdate();
            }
            saveTabState();
        } catch (Exception unused) {
        }
    }

    /**
     * Closes every tab and drops its stored state; the caller opens the next page afterwards.
     */
    public final void clearSessions() {
        SessionRegistry sessionRegistry = this.tabList;
        try {
            ArrayList<GeckoTabSession> sessions = SessionRegistry.sessions;
            // Takes the last tab each time. The loop ends only once closeTab has removed the tabs
            // from the shared list.
            while (sessions.size() > 0) {
                sessionRegistry.closeTab(this.context, sessions.get(sessions.size() - 1));
            }
            if (this.tabListener != null) {
                this.tabListener.onTabCountChanged(sessions.size());
            }
            saveTabState();
        } catch (Exception unused) {
        }
    }

    public final void setCurrentDomain(String domain) {
        this.currentDomain = domain;
    }

    /**
     * Posts to uiHandler, or holds the runnable while uiHandler is paused. If uiHandler is still
     * null, the runnable is dropped.
     */
    public final void postToUi(Runnable runnable) {
        try {
            this.uiHandler.post2(runnable);
        } catch (Exception unused) {
        }
    }

    /**
     * Reloads only when url equals the active tab's URL after normalizeLowerCase, so callers must
     * pass the URL in that normalized form.
     */
    public final void reloadIfSameUrl(String url) {
        try {
            GeckoSession tab = SessionRegistry.sessionAt(this.tabList.currentIndex);
            if (tab != null) {
                GeckoTabSession findTab = SessionRegistry.sessionFor(tab);
                if (findTab != null && url.equals(UrlUtils.normalizeLowerCase(findTab.currentUrl))) {
                    tab.reload();
                }
            }
        } catch (Exception unused) {
        }
    }

    public final void reloadTab() {
        try {
            GeckoSession tab = SessionRegistry.sessionAt(this.tabList.currentIndex);
            if (tab != null) {
                tab.reload();
            }
        } catch (Exception unused) {
        }
    }

    public final void reloadTabBypassCache() {
        try {
            GeckoTabSession tab = SessionRegistry.sessionAt(this.tabList.currentIndex);
            if (tab != null) {
                if (tab.getCurrentUri().startsWith("data:")) {
                    tab.reload(33);
                } else {
                    tab.reload(1);
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * A failure on one tab does not stop the reload of the others.
     */
    public final void reloadAllTabs() {
        try {
            for (SessionInfo sessionInfo : SessionRegistry.getTabList()) {
                if (sessionInfo != null) {
                    try {
                        sessionInfo.session.reload(1);
                    } catch (Exception unused) {
                    }
                }
            }
        } catch (Exception unused2) {
        }
    }

    /**
     * Registers the URL with AllowedHosts before loading it in the active tab. Nothing happens
     * when no tab is active.
     */
    public final void loadUrl(String url) {
        try {
            GeckoTabSession tab = SessionRegistry.sessionAt(this.tabList.currentIndex);
            if (tab != null) {
                AllowedHosts.addHost(url);
                tab.loadUriWithFlags(64, url);
                TabEvents tabEvents = this.tabListener;
                if (tabEvents != null) {
                    tabEvents.onUrlChanged(tab.getCurrentUri(), tab);
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Input that looks like a URL, when forceSearch is false, loads directly; data: URLs and
     * input containing // load unchanged. Otherwise the input goes to search provider
     * providerIndex, or to the selected provider when providerIndex is -1. An out-of-range
     * providerIndex leaves item null. The returned match carries the text actually loaded, or
     * stays unchanged when nothing loads.
     */
    public final SearchMatchStore.SearchMatch loadInputOrSearch(
            String input, int providerIndex, boolean forceSearch) {
        SearchMatchStore.SearchMatch searchMatch = new SearchMatchStore.SearchMatch(input, providerIndex);
        try {
            GeckoTabSession tab = SessionRegistry.sessionAt(this.tabList.currentIndex);
            // With no active tab, the last tab in the list is selected first. If that still yields
            // no tab, nothing loads and the match comes back unchanged.
            if (tab == null) {
                selectTabInternal(
                        SessionRegistry.sessionAt(SessionRegistry.sessions.size() - 1),
                        true,
                        true,
                        true,
                        null);
                tab = SessionRegistry.sessionAt(this.tabList.currentIndex);
            }
            if (tab != null) {
                // Both handlers are paused, so tab events raised by the load are held until the
                // finally block. That block resumes them even if loading throws.
                synchronized (lock) {
                    WorkerHandler workerHandler2 = workerHandler;
                    if (workerHandler2 != null) {
                        workerHandler2.pause();
                    }
                }
                this.uiHandler.pause();
                try {
                    if (AutoCompleteUrl.looksLikeUrl(input) && !forceSearch) {
                        GeckoTabSession tab2 = SessionRegistry.sessionAt(this.tabList.currentIndex);
                        searchMatch.replacement =
                                input.startsWith("data:") || input.indexOf("//") >= 0
                                        ? input
                                        : "https://".concat(input);
                        // Compared with the raw input, not the prefixed text. Submitting exactly
                        // the current URL reloads the page instead of loading it again.
                        if (tab2.getCurrentUri().equals(input)) {
                            tab2.reload(1);
                            if (this.tabListener != null) {
                                this.tabListener.onUrlChanged(tab2.getCurrentUri(), tab2);
                            }
                        } else {
                            tab2.stop();
                            tab2.loadUri(searchMatch.replacement);
                            if (this.tabListener != null) {
                                this.tabListener.onUrlChanged(tab2.getCurrentUri(), tab2);
                            }
                            if (this.tabListener != null) {
                                this.tabListener.onUrlChanged(tab2.getCurrentUri(), tab2);
                            }
                            try {
                                // Focus moves to the page only when the view is not GONE. A
                                // failure here does not undo the load.
                                if (this.geckoView.getVisibility() != android.view.View.GONE) {
                                    this.geckoView.requestFocus();
                                }
                            } catch (Exception unused) {
                            }
                        }
                    } else {
                        Context context = this.context;
                        // SearchProviders is created lazily, here and in
                        // onSharedPreferenceChanged.
                        if (SearchProviders.instance == null) {
                            SearchProviders.instance = new SearchProviders(context);
                        }
                        if (SearchProviders.items.size() > 0) {
                            // -1 is resolved by SearchProviders.selectedOrDefault, with
                            // searchProviderIndex as the fallback.
                            if (providerIndex == -1) {
                                providerIndex = SearchProviders.selectedOrDefault(this.searchProviderIndex);
                            }
                            SearchProviders.Item item = null;
                            try {
                                if (providerIndex >= 0 && providerIndex < SearchProviders.items.size()) {
                                    item = SearchProviders.items.get(providerIndex);
                                }
                            } catch (Exception unused2) {
                                item = null;
                            }
                            String buildSearchUrl = SearchProviders.buildSearchUrl(item, input);
                            // An empty search URL means no load, and replacement keeps its initial
                            // value.
                            if (!buildSearchUrl.equals("")) {
                                GeckoTabSession tab3 = SessionRegistry.sessionAt(this.tabList.currentIndex);
                                searchMatch.replacement = buildSearchUrl;
                                tab3.stop();
                                tab3.loadUri(buildSearchUrl);
                                if (this.tabListener != null) {
                                    this.tabListener.onUrlChanged(tab3.getCurrentUri(), tab3);
                                }
                                try {
                                    if (this.geckoView.getVisibility() != android.view.View.GONE) {
                                        this.geckoView.requestFocus();
                                    }
                                } catch (Exception unused3) {
                                }
                            }
                        }
                    }
                } finally {
                    synchronized (lock) {
                        WorkerHandler workerHandler3 = workerHandler;
                        if (workerHandler3 != null) {
                            workerHandler3.resume();
                        }
                    }
                    this.uiHandler.resume();
                }
            }
        } catch (Exception unused4) {
        }
        return searchMatch;
    }

    /**
     * Replaces visitedUrls with the map read from the JSON preference. Bad JSON or a null parse
     * gives an empty map, and a missing preference leaves the map cleared.
     */
    public final void loadVisitedUrls() {
        try {
            this.visitedUrls.clear();
            String string = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext()).getString("vistedurls", null);
            if (string != null) {
                try {
                    this.visitedUrls = (HashMap) new Gson().fromJson(string, new VisitedUrlsLoadToken().getType());
                } catch (Exception unused) {
                    this.visitedUrls = new HashMap<>();
                }
                if (this.visitedUrls == null) {
                    this.visitedUrls = new HashMap<>();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Handlers stay paused for the whole restore so that tab events go out only once every tab
     * exists. If activeNamespace is non-null, it is saved as the active namespace first. If
     * nothing is restored, a blank tab is opened instead.
     */
    public final void restoreTabs(String activeNamespace) {
        try {
            synchronized (lock) {
                WorkerHandler workerHandler2 = workerHandler;
                if (workerHandler2 != null) {
                    workerHandler2.pause();
                }
            }
            this.uiHandler.pause();
        } catch (Exception unused) {
        }
        try {
            this.restoring = true;
            TabsStateStore instance2 = TabsStateStore.getInstance(this.context);
            if (activeNamespace != null) {
                try {
                    PreferenceManager.getDefaultSharedPreferences(instance2.context.getApplicationContext()).edit()
                            .putString("tabsnamespaceactive", activeNamespace).apply();
                } catch (Exception unused2) {
                }
            }
            boolean z = false;
            int count;
            // count is the number of stored tab entries in the active namespace. Any error gives
            // 0, which leads to the blank-tab path.
            try {
                String namespace = instance2.getNamespace();
                if (TabsStateStore.tabsByNamespace.containsKey(namespace)) {
                    HashMap<Integer, TabsStateStore.TabState> hashMap = TabsStateStore.tabsByNamespace.get(namespace);
                    count = hashMap != null ? hashMap.size() : 0;
                } else {
                    count = 0;
                }
            } catch (Exception unused3) {
                count = 0;
            }
            // Restores only when the namespace has stored entries. Tabs are reopened in the order
            // of the saved ids from loadActiveTabIds.
            if (count > 0) {
                ArrayList<Integer> arrayList;
                try {
                    // Saved tab ids in list order, as written by saveTabState.
                    arrayList = TabsStateStore.loadActiveTabIds(this.context, instance2.getNamespace());
                } catch (Exception unused4) {
                    arrayList = new ArrayList<>();
                }
                // Maps the id of each restored tab to the id it was saved with.
                HashMap<Integer, Integer> hashMap2 = new HashMap<>();
                int i = 0;
                try {
                    // Id of the tab that was active when saved, stored under tabsstateactive plus
                    // the namespace, or 0 when absent.
                    i = PreferenceManager.getDefaultSharedPreferences(instance2.context.getApplicationContext()).getInt("tabsstateactive" + instance2.getNamespace(), 0);
                } catch (Exception unused5) {
                }
                int[] iArr;
                try {
                    iArr = TabsStateStore.getTabIds(instance2.getNamespace());
                } catch (Exception unused6) {
                    iArr = new int[0];
                }
                boolean z2 = false;
                GeckoTabSession geckoTabSession = null;

                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    try {
                        Integer num = arrayList.get(i2);
                        int intValue = num;
                        // z3 marks the saved active tab. Only that tab's session is kept in
                        // geckoTabSession for selection after the loop.
                        boolean z3 = intValue == i;
                        // A null state means nothing is stored for this id, so the id is skipped.
                        TabsStateStore.TabState tabState = instance2.getTab(intValue);
                        if (tabState == null) {
                            continue;
                        }
                        GeckoSession.SessionState sessionState = null;
                        // The stored url field holds a serialized SessionState. An empty string
                        // opens the tab with no history.
                        if (!tabState.url.isEmpty()) {
                            sessionState = GeckoSession.SessionState.fromString(tabState.url);
                        }
                        int parentId = tabState.tabId;
                        int currentIndex = -1;
                        if (z3) {
                            geckoTabSession = openTabWithState(sessionState);
                            if (sessionState != null) {
                                currentIndex = sessionState.getCurrentIndex();
                            }
                            int size = sessionState != null ? sessionState.size() : 0;
                            // Back and forward come from the restored history. With index 2 in a
                            // history of 4, back is true (2 > 0) and forward is true (2 < 3). With
                            // no state, an index of -1 and a size of 0 make both false.
                            setCanGoBack(geckoTabSession.hashCode(), currentIndex > 0);
                            setCanGoForward(geckoTabSession.hashCode(), currentIndex < size - 1);
                            // loadFlags holds the saved parent id for now. The parent-link loop
                            // below rewrites it to a restored session's hash code.
                            geckoTabSession.loadFlags = parentId;
                            geckoTabSession.loading = true;
                            hashMap2.put(geckoTabSession.hashCode(), num);
                        } else {
                            GeckoTabSession openTabWithState2 = openTabWithState(sessionState);
                            if (sessionState != null) {
                                currentIndex = sessionState.getCurrentIndex();
                            }
                            int size2 = sessionState != null ? sessionState.size() : 0;
                            setCanGoBack(openTabWithState2.hashCode(), currentIndex > 0);
                            setCanGoForward(openTabWithState2.hashCode(), currentIndex < size2 - 1);
                            openTabWithState2.loadFlags = parentId;
                            openTabWithState2.loading = true;
                            hashMap2.put(openTabWithState2.hashCode(), num);
                        }
                        // z2 stays false if every stored entry was missing or failed to open,
                        // which leads to the blank tab below.
                        z2 = true;
                    } catch (Exception unused7) {
                    }
                }
                for (int i4 : iArr) {
                    try {
                        instance2.updateTab(i4, instance2.getNamespace());
                    } catch (Exception unused8) {
                    }
                }
                for (Integer num2 : hashMap2.keySet()) {
                    // New sessions get new hash codes, so each new id is passed to ImageCache
                    // together with the id the tab was saved under.
                    ImageCache.renameCaptureFile(num2, hashMap2.get(num2));
                }
                for (SessionInfo sessionInfo : SessionRegistry.getTabList()) {
                    GeckoTabSession findTab = SessionRegistry.sessionFor(sessionInfo.session);
                    int parentId = findTab.loadFlags;
                    if (parentId != 0) {
                        // Point the parent link at the restored tab that was saved with that id.
                        findTab.loadFlags = 0;
                        for (Integer restoredId : hashMap2.keySet()) {
                            // Comparing the Integer value with the int parentId unboxes it, so ids
                            // compare by value. A parent that was not restored leaves loadFlags at
                            // 0.
                            if (hashMap2.get(restoredId) == parentId) {
                                findTab.loadFlags = restoredId;
                                break;
                            }
                        }
                    }
                }
                // Without a saved active tab, the first tab is selected.
                if (geckoTabSession == null) {
                    geckoTabSession = SessionRegistry.sessionAt(0);
                }
                if (geckoTabSession != null) {
                    // The handlers are already paused, so pauseHandlers is false. The
                    // ActionCallback of kind 12 is posted with a plain post, but a paused
                    // uiHandler holds it in dispatchMessage, so it cannot run before the finally
                    // below resumes.
                    selectTabInternal(geckoTabSession, true, false, false, new ActionCallback(12, this, geckoTabSession));
                }
                z = z2;
            }
            // Reached when nothing was stored or no stored tab could be reopened. A blank tab is
            // opened so that the browser has at least one tab.
            if (!z) {
                GeckoTabSession openBlankTab = openBlankTab();
                if (this.uiHandler != null) {
                    // A TabActionTask of kind 2 loads the blank page 200 ms later. Because
                    // uiHandler is paused here, the task waits for the finally block.
                    postDelayed2(new TabActionTask(this, openBlankTab, 2), 200);
                } else {
                    openBlankTab.loadUriWithFlags(64, "data:text/html;base64,PGh0bWw+IAo8aGVhZD4KCTx0aXRsZT5Fc2N1ZG8gV2ViIEJyb3dzZXI8L3RpdGxlPiAKPC9oZWFkPiAKPGJvZHk+IAoJPGgxPjwvaDE+IAo8L2JvZHk+CjwvaHRtbD4=");
                    if (this.tabListener != null) {
                        this.tabListener.onUrlChanged(openBlankTab.getCurrentUri(), openBlankTab);
                    }
                }
            }
        } finally {
            synchronized (lock) {
                WorkerHandler workerHandler3 = workerHandler;
                if (workerHandler3 != null) {
                    workerHandler3.resume();
                }
                this.uiHandler.resume();
            }
        }
    }

    /**
     * z: the stored tabs have landed (false: storage had failed, nothing was read), after
     * restoreTabs found none and opened the blank tab. If tabs are stored, they are restored now
     * and the blank tab is closed.
     */
    @Override
    public final void onStateLoaded(boolean z) {
        // Read before restoring, while index 0 is still the blank tab. A false z or no stored ids
        // leaves the blank tab in place.
        GeckoTabSession blank = SessionRegistry.sessionAt(0);
        if (z && TabsStateStore.loadActiveTabIds(this.context, TabsStateStore.getInstance(this.context).getNamespace()).size() > 0) {
            restoreTabs(null);
            closeTab(blank);
        }
    }

    public final void stopCurrentTab() {
        try {
            GeckoSession tab = SessionRegistry.sessionAt(this.tabList.currentIndex);
            if (tab != null) {
                tab.stop();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Used before a tab switch so that no tab stays fullscreen. An exception stops the loop for
     * the remaining tabs.
     */
    public final void exitAllFullScreen() {
        try {
            for (GeckoTabSession geckoTabSession : SessionRegistry.sessions) {
                geckoTabSession.exitFullScreen();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * A null text steps through matches, backwards when backwards is true and forwards otherwise.
     * An empty text clears the highlights, and any other text starts a new search. All paths pass
     * a result to the callback, and the result may be null.
     */
    public final void findInPage(String text, boolean backwards, MainActivity.UrlRunnable.FindResultCallback resultCallback) {
        try {
            SessionInfo currentTabInfo = getCurrentTabInfo();
            if (currentTabInfo != null) {
                GeckoResult<SessionFinder.Result> fromValue;
                GeckoSession geckoSession = currentTabInfo.session;
                if (geckoSession != null) {
                    SessionFinder finder = geckoSession.getFinder();
                    if (finder != null) {
                        if (text == null) {
                            if (backwards) {
                                SessionFinder finder2 = geckoSession.getFinder();
                                if (finder2 != null) {
                                    fromValue = finder2.find(null, 1);
                                } else {
                                    fromValue = GeckoResult.fromValue(null);
                                }
                            } else {
                                SessionFinder finder3 = geckoSession.getFinder();
                                if (finder3 != null) {
                                    fromValue = finder3.find(null, 0);
                                } else {
                                    fromValue = GeckoResult.fromValue(null);
                                }
                            }
                        } else if (!text.equals("")) {
                            fromValue = finder.find(text, 0);
                        } else {
                            finder.clear();
                            fromValue = GeckoResult.fromValue(null);
                        }
                    } else {
                        fromValue = GeckoResult.fromValue(null);
                    }
                } else {
                    fromValue = GeckoResult.fromValue(null);
                }
                // The tab info and the find result reach the callback through an ActionCallback of
                // kind 11.
                fromValue.then(new ActionCallback(11, currentTabInfo, resultCallback));
            }
        } catch (Exception unused) {
        }
    }

    @Override // app.browser.favicon.ExtensionTabListener
    public final GeckoTabSession getActiveTab() {
        return SessionRegistry.sessionAt(this.tabList.currentIndex);
    }

    /**
     * Wraps the active tab in a new SessionInfo on each call. Returns null when no tab is active.
     */
    public final SessionInfo getCurrentTabInfo() {
        try {
            GeckoTabSession tab = SessionRegistry.sessionAt(this.tabList.currentIndex);
            if (tab != null) {
                return new SessionInfo(tab);
            }
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * The factor is runtime-wide, not per tab. Returns 0 when the runtime has not been built.
     */
    public final float getFontSize() {
        try {
            SessionRegistry.sessionAt(this.tabList.currentIndex);
            GeckoRuntime geckoRuntime = runtime;
            if (geckoRuntime != null) {
                return geckoRuntime.getSettings().getFontSizeFactor();
            }
        } catch (Exception ex) {
        }
        return 0.0f;
    }

    @Override // app.browser.favicon.ExtensionTabListener
    public final GeckoTabSession findTab(GeckoSession geckoSession) {
        return SessionRegistry.sessionFor(geckoSession);
    }

    public final int getTabCount() {
        try {
            return SessionRegistry.sessions.size();
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * Delayed post on uiHandler. While paused, the runnable is queued with its delay, and that
     * delay then counts from resume.
     */
    public final void postDelayed2(Runnable runnable, int delayMillis) {
        try {
            WorkerHandler workerHandler3 = this.uiHandler;
            synchronized (workerHandler3.lock) {
                if (workerHandler3.paused) {
                    workerHandler3.deferredRunnables.add(new WorkerHandler.DelayedRunnable(runnable, delayMillis));
                } else {
                    workerHandler3.postDelayed(runnable, delayMillis);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Posts a DelayedAction of kind 14 after 200 ms; it is held while uiHandler is paused.
     */
    public final void scheduleDeferredUpdate() {
        try {
            postDelayed2(new DelayedAction(this, 14), 200);
        } catch (Exception unused) {
        }
    }

    /**
     * Installs a new extension and points it at this manager's context and host callbacks; the
     * same or a null extension stops early. With a browser delegate, it then does one of two
     * things. When the activity's extension is ready, services are available and the mode is
     * WithoutService, it starts a MidessSession task. Otherwise it removes any pending refresh
     * runnable and reposts it 100 ms later, so only one is queued.
     */
    public final void setExtension(MidessExtension midessExtension) {
        MainActivity mainActivity;
        Handler handler;
        try {
            if (this.extension == midessExtension) {
                return;
            }
            this.extension = midessExtension;
            if (midessExtension == null) {
                return;
            }
            midessExtension.context = this.context;
            midessExtension.hostCallbacks = this.extensionCallbacks;
            BrowserDelegate browserDelegate = this.browserDelegate;
            if (browserDelegate == null) {
                return;
            }
            mainActivity = browserDelegate.activity;
            if (mainActivity.extensionReady && MainActivity.servicesAvailable
                    && mainActivity.serviceMode == AllowedHosts.ServiceKind.WithoutService) {
                MidessSession session = MidessSession.getInstance(mainActivity);
                MidessSession.runTask(new MidessSession.StartTask(session.context, session.callbacks));
                return;
            }
            handler = mainActivity.handler;
        } catch (Exception unused) {
            return;
        }
        Runnable refreshAction = mainActivity.refreshRunnable;
        try {
            handler.removeCallbacks(refreshAction);
            mainActivity.handler.postDelayed(refreshAction, 100L);
        } catch (Exception unused2) {
        }
    }

    /**
     * Builds settings from the shared site settings. Desktop mode for the empty host decides
     * viewport and user-agent mode, and tracking protection follows enabledByDefault only when the
     * empty host is allowed. The session is wired with delegates but not opened here. Returns null
     * on any error.
     */
    public final GeckoTabSession createSession(String contextId) {
        try {
            int desktopMode = appSettings.isDesktopMode("") ? 1 : 0;
            GeckoSessionSettings.Builder builder = new GeckoSessionSettings.Builder();
            GeckoSessionSettings.Builder usePrivateMode =
                    builder
                            .usePrivateMode(false)
                            .fullAccessibilityTree(false)
                            .userAgentOverride(null)
                            .allowJavascript(true)
                            .suspendMediaWhenInactive(true);
            SiteSettings siteSettings = appSettings;
            usePrivateMode
                    .useTrackingProtection(ServiceDetector.isAllowedHost("") ? siteSettings.enabledByDefault : false)
                    .viewportMode(desktopMode)
                    .userAgentMode(desktopMode);
            builder.contextId(contextId);
            GeckoSessionSettings build = builder.build();
            GeckoTabSession geckoTabSession = new GeckoTabSession(build);
            // The session joins the shared list before any caller opens or activates it, so the
            // tab counts callers report already include it.
            SessionRegistry.sessions.add(geckoTabSession);
            setupSessionDelegates(geckoTabSession);
            return geckoTabSession;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Creates a tab at the extension's request. The new session records the active tab's hashCode
     * in loadFlags as its parent, which closeTabAndSelectNext uses to return to it. The tab is
     * shown only when details.active is Boolean.TRUE; null or false leave it in the background.
     * With allowNewTabs off and a tab active, the active tab is returned instead.
     */
    @Override // app.browser.favicon.ExtensionTabListener
    public final GeckoTabSession createTab(WebExtension.CreateTabDetails createTabDetails) {
        try {
            GeckoTabSession activeTab = getActiveTab();
            if (!this.allowNewTabs && activeTab != null) {
                return activeTab;
            }
            // 0 means no parent, and closeTabAndSelectNext skips the parent search for it.
            int parentId = activeTab != null ? activeTab.hashCode() : 0;
            GeckoTabSession createSession = createSession(this.contextId);
            createSession.loadFlags = parentId;
            if (this.tabListener != null) {
                this.tabListener.onTabCountChanged(SessionRegistry.sessions.size());
            }
            saveTabState();
            if (createTabDetails.active == Boolean.TRUE) {
                switchToTab(createSession, false);
            }
            return createSession;
        } catch (Exception unused) {
            return null;
        }
    }

    @Override // app.browser.favicon.ExtensionTabListener
    public final void onReset() {
        // Nothing to do here.
    }

    @Override // app.browser.favicon.ExtensionTabListener
    public final GeckoSession getSession() {
        try {
            throw null;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Handles only activation. The tab is selected with handlers paused and the previous session
     * left open, and activate false skips telling the extension controller.
     */
    @Override // app.browser.favicon.ExtensionTabListener
    public final void updateTab(
            GeckoTabSession geckoTabSession,
            WebExtension.UpdateTabDetails updateTabDetails) {
        try {
            if (updateTabDetails.active == Boolean.TRUE) {
                selectTabInternal(geckoTabSession, false, true, false, null);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * With more than one tab, closes the tab and shows whichever tab the registry then marks
     * active. The last tab is not removed outright: showTab closes it and opens a fresh session
     * with the page in url.
     */
    @Override // app.browser.favicon.ExtensionTabListener
    public final void closeTab(GeckoTabSession geckoTabSession) {
        SessionRegistry sessionRegistry = this.tabList;
        try {
            ArrayList<GeckoTabSession> sessions = SessionRegistry.sessions;
            if (sessions.size() > 1) {
                sessionRegistry.closeTab(this.context, geckoTabSession);
                activateTab(SessionRegistry.sessionAt(sessionRegistry.currentIndex));
                if (this.tabListener != null) {
                    this.tabListener.onTabCountChanged(sessions.size());
                }
                saveTabState();
            } else {
                showTab(geckoTabSession);
                saveTabState();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Creates, opens and shows a new session and marks it active in the registry and for
     * extensions. It then reports the session and records it as the active tab in TabsStateStore.
     * No page is loaded here. Returns null on failure.
     */
    public final GeckoTabSession openBlankTab() {
        SessionRegistry sessionRegistry = this.tabList;
        GeckoTabSession createSession;
        try {
            createSession = createSession(this.contextId);
            if (createSession == null) {
                return null;
            }
            createSession.open(runtime);
            sessionRegistry.activate(createSession);
            this.geckoView.setSession(createSession);
            runtime.getWebExtensionController().setTabActive(createSession, true);
        } catch (Exception unused) {
            return null;
        }
        TabEvents tabEvents = this.tabListener;
        try {
            if (tabEvents != null) {
                tabEvents.onTabCountChanged(SessionRegistry.sessions.size());
                tabEvents.onTabAdded(createSession);
            }
            saveTabState();
            TabsStateStore.getInstance(this.context).setActiveTab(createSession.hashCode());
            return createSession;
        } catch (Exception unused2) {
        }
        return null;
    }

    /**
     * i becomes the new tab's loadFlags, its parent link. With uiHandler present, LoadUrlTask
     * loads the URL once about:blank has finished, and that task itself sends the URL and count
     * events and saves. The code after the return runs only when uiHandler is null.
     */
    public final void openUrlInNewTab(int i, String str) {
        GeckoTabSession createSession;
        try {
            createSession = createSession(this.contextId);
            if (createSession == null) {
                return;
            }
            createSession.loadFlags = i;
            createSession.open(runtime);
            activateTab(createSession);
            if (this.uiHandler != null) {
                postDelayed2(new LoadUrlTask(createSession, str), 200);
                return;
            }
            createSession.loadUri(str);
        } catch (Exception unused2) {
            return;
        }
        TabEvents tabEvents = this.tabListener;
        try {
            if (tabEvents != null) {
                tabEvents.onUrlChanged(createSession.getCurrentUri(), createSession);
                tabEvents.onTabCountChanged(SessionRegistry.sessions.size());
            }
            saveTabState();
        } catch (Exception unused3) {
        }
    }

    /**
     * Opens a new session and, when a state is given, restores its history into it. The tab is
     * reported and saved but not activated.
     */
    public final GeckoTabSession openTabWithState(GeckoSession.SessionState sessionState) {
        GeckoTabSession geckoTabSession;
        try {
            GeckoTabSession createSession = createSession(this.contextId);
            if (createSession == null) {
                return null;
            }
            createSession.open(runtime);
            if (sessionState != null) {
                createSession.restoreState(sessionState);
            }
            geckoTabSession = createSession;
        } catch (Exception unused) {
            return null;
        }
        TabEvents tabEvents = this.tabListener;
        try {
            if (tabEvents != null) {
                tabEvents.onTabCountChanged(SessionRegistry.sessions.size());
                tabEvents.onTabAdded(geckoTabSession);
            }
            saveTabState();
            return geckoTabSession;
        } catch (Exception unused2) {
        }
        return null;
    }

    /**
     * Stores the hash code of every session, in list order, under the current namespace. These
     * hash codes are the only tab ids, so restoreTabs must map them onto the new sessions.
     */
    public final void saveTabState() {
        try {
            Context context = this.context;
            if (context != null) {
                TabsStateStore instance2 = TabsStateStore.getInstance(context);
                ArrayList<Integer> arrayList = new ArrayList<>();
                for (int i = 0; i < SessionRegistry.sessions.size(); i++) {
                    arrayList.add(Integer.valueOf(SessionRegistry.sessions.get(i).hashCode()));
                }
                TabsStateStore.saveActiveTabIds(this.context, instance2.getNamespace(), arrayList);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * An empty map removes the key, because putString with a null value acts as remove.
     */
    public final void saveVisitedUrls() {
        try {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext()).edit();
            if (this.visitedUrls.size() > 0) {
                edit.putString("vistedurls", new Gson().toJson(this.visitedUrls, new VisitedUrlsSaveToken().getType()));
            } else {
                edit.putString("vistedurls", null);
            }
            edit.apply();
        } catch (Exception ex) {
        }
    }

    /**
     * key is compared with SessionInfo.getHashHex for each tab. An unknown key does nothing.
     */
    public final void selectTabByKey(String key) {
        try {
            for (SessionInfo sessionInfo : SessionRegistry.getTabList()) {
                if (sessionInfo.getHashHex().equals(key)) {
                    selectTabInternal(sessionInfo.session, true, true, false, null);
                    return;
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Selects the tab with handlers paused and the previous session kept open, then runs
     * onTabReady.
     */
    public final void selectTabAsync(SessionInfo sessionInfo, OnTabReady onTabReady) {
        selectTabInternal(sessionInfo.session, true, true, false, onTabReady);
    }

    /**
     * activate activates the tab in the extension controller and stored state. pauseHandlers
     * pauses both handlers for the switch. closePrevious closes the previous tab's session.
     * onTabReady runs on the UI handler after the handlers resume, even if the switch failed.
     */
    public final void selectTabInternal(
            GeckoTabSession geckoTabSession,
            boolean activate,
            boolean pauseHandlers,
            boolean closePrevious,
            OnTabReady onTabReady) {
        if (pauseHandlers) {
            try {
                synchronized (lock) {
                    WorkerHandler workerHandler2 = workerHandler;
                    if (workerHandler2 != null) {
                        workerHandler2.pause();
                    }
                }
                this.uiHandler.pause();
            } catch (Exception unused) {
            }
        }
        try {
            GeckoTabSession tab = SessionRegistry.sessionAt(this.tabList.currentIndex);
            // Switching to a different tab leaves fullscreen, optionally closes the old session,
            // and switches. Reselecting the current tab reattaches it only when the view shows
            // another session or the tab is closed, then refreshes the UI.
            if (geckoTabSession != tab) {
                exitAllFullScreen();
                if (closePrevious && tab != null) {
                    tab.close();
                }
                this.url = geckoTabSession.getCurrentUri();
                switchToTab(geckoTabSession, activate);
            } else {
                // Even with activate false, a closed current tab is reopened through activateTab,
                // which activates it.
                if (activate && this.geckoView.getSession() != geckoTabSession) {
                    activateTab(tab);
                } else if (!geckoTabSession.isOpen()) {
                    activateTab(tab);
                }
                this.url = geckoTabSession.getCurrentUri();
                BrowserDelegate browserDelegate = this.browserDelegate;
                SessionInfo sessionInfo = new SessionInfo(geckoTabSession);
                String str = this.url;
                try {
                    // TabLoadRunnable runs on the activity's UI thread. A failure to post it is
                    // ignored, so onTabActivated still runs.
                    browserDelegate.activity.runOnUiThread(new TabLoadRunnable(browserDelegate, true, sessionInfo, str, 0));
                } catch (Exception unused2) {
                }
                this.browserDelegate.onTabActivated(new SessionInfo(geckoTabSession), true);
            }
        } catch (Exception unused3) {
        } finally {
            // Resumes even when the switch threw, so a failed switch cannot leave the handlers
            // paused.
            if (pauseHandlers) {
                synchronized (lock) {
                    WorkerHandler workerHandler4 = workerHandler;
                    if (workerHandler4 != null) {
                        workerHandler4.resume();
                    }
                }
                this.uiHandler.resume();
            }
            if (onTabReady != null) {
                this.uiHandler.post(new DelayedAction(onTabReady, 15));
            }
        }
    }

    /**
     * Changes the runtime-wide setting only when it differs from the new value, then reloads the
     * active tab. An unchanged value does nothing.
     */
    public final void setStrictSocialTracking(boolean enabled) {
        try {
            GeckoSession tab = SessionRegistry.sessionAt(this.tabList.currentIndex);
            GeckoRuntime geckoRuntime = runtime;
            if (geckoRuntime != null && geckoRuntime.getSettings().getContentBlocking().getStrictSocialTrackingProtection() != enabled) {
                runtime.getSettings().getContentBlocking().setStrictSocialTrackingProtection(enabled);
                if (tab != null) {
                    tab.reload();
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Runtime-wide; the factor is set only when it differs from the current one.
     */
    public final void setFontSize(float f) {
        try {
            SessionRegistry.sessionAt(this.tabList.currentIndex);
            GeckoRuntime geckoRuntime = runtime;
            if (geckoRuntime != null && geckoRuntime.getSettings().getFontSizeFactor() != f) {
                runtime.getSettings().setFontSizeFactor(f);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Marks the extension for restart, flushes its pending work and reposts restartTask on the
     * extension's handler. Any queued copy is removed first so the task runs once. hasCallbacks
     * needs API 29, so older versions remove the task unconditionally.
     */
    public final void restartExtension() {
        try {
            MidessExtension midessExtension = this.extension;
            if (midessExtension != null) {
                midessExtension.restartPending = true;
                MidessExtension.flushPending();
                Runnable restartTask = midessExtension.restartTask;
                if (Build.VERSION.SDK_INT >= 29) {
                    if (MidessExtension.handler.hasCallbacks(restartTask)) {
                        MidessExtension.handler.removeCallbacks(restartTask);
                    }
                } else {
                    MidessExtension.handler.removeCallbacks(restartTask);
                }
                MidessExtension.handler.post(restartTask);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Replaces the session's delegates so that they point at this manager and its TabEvents. It
     * runs for each new session and again when switchToTab reopens a closed one. Extension action
     * and tab delegates are set only when a web extension is loaded, and the viewport mode is
     * applied last.
     */
    public final void setupSessionDelegates(GeckoSession geckoSession) {
        TabEvents tabEvents = this.tabListener;
        try {
            geckoSession.setContentDelegate(new ContentEvents(this.activity, this.tabList, tabEvents));
            geckoSession.setHistoryDelegate(new HistoryEvents(tabEvents));
            geckoSession.setScrollDelegate(new GeckoScrollListener());
            BlockingDelegate blockingDelegate = new BlockingDelegate(tabEvents);
            geckoSession.setContentBlockingDelegate(blockingDelegate);
            geckoSession.setProgressDelegate(new GeckoProgressListener(tabEvents, blockingDelegate));
            geckoSession.setNavigationDelegate(new NavigationHandler(this, tabEvents));
            geckoSession.setPromptDelegate(new PromptHandler(this.activity));
            GeckoPermissionDelegate geckoPermissionDelegate =
                    new GeckoPermissionDelegate(this);
            // REQUEST_CODE is static, so this sets it for every permission delegate.
            GeckoPermissionDelegate.REQUEST_CODE = 2;
            geckoSession.setPermissionDelegate(geckoPermissionDelegate);
            geckoSession.setMediaSessionDelegate(new MediaSessionTracker(this));
            geckoSession.setSelectionActionDelegate(new BasicSelectionActionDelegate(this.activity));
            if (this.webExtensionDelegate.webExtension != null) {
                WebExtension.SessionController webExtensionController = geckoSession.getWebExtensionController();
                WebExtensionDelegate webExtensionDelegate = this.webExtensionDelegate;
                webExtensionController.setActionDelegate(
                        webExtensionDelegate.webExtension, webExtensionDelegate);
                WebExtensionDelegate webExtensionDelegate2 = this.webExtensionDelegate;
                webExtensionController.setTabDelegate(
                        webExtensionDelegate2.webExtension, webExtensionDelegate2);
            }
            applyViewportMode(geckoSession);
        } catch (Exception unused) {
        }
    }

    /**
     * Every preference change resyncs the shared site settings, passing false where the
     * constructor passes true. A change to searchproviderselected also refreshes
     * searchProviderIndex.
     */
    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            appSettings.syncFromPreferences(this.context, sharedPreferences, false);
            if ("searchproviderselected".equals(key)) {
                Context context = this.context;
                if (SearchProviders.instance == null) {
                    SearchProviders.instance = new SearchProviders(context);
                }
                int i = this.searchProviderIndex;
                this.searchProviderIndex = SearchProviders.selectedOrDefault(i);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Replaces a tab with a fresh session. The given tab, if any, is closed, and a new one is
     * opened and shown. The page in url is then allowed and loaded 200 ms later by a TabActionTask
     * of kind 0, or at once when uiHandler is null; a null url leaves the new tab empty. Finally,
     * the browser delegate is told and the tab is recorded as active.
     */
    public final void showTab(GeckoTabSession geckoTabSession) {
        SessionRegistry sessionRegistry = this.tabList;
        GeckoTabSession createSession;
        try {
            if (geckoTabSession != null) {
                sessionRegistry.closeTab(this.context, geckoTabSession);
            }
            createSession = createSession(this.contextId);
            createSession.open(runtime);
            sessionRegistry.activate(createSession);
            this.geckoView.setSession(createSession);
            runtime.getWebExtensionController().setTabActive(createSession, true);
            String str = this.url;
            if (str != null) {
                AllowedHosts.addHost(str);
                if (this.uiHandler != null) {
                    postDelayed2(new TabActionTask(this, createSession, 0), 200);
                } else {
                    createSession.loadUri(this.url);
                }
            }
        } catch (Exception unused) {
            return;
        }
        BrowserDelegate browserDelegate = this.browserDelegate;
        try {
            if (browserDelegate != null) {
                boolean isActive = sessionRegistry.isActive(createSession);
                browserDelegate.onTabActivated(new SessionInfo(createSession), isActive);
            }
            TabsStateStore.getInstance(this.context).setActiveTab(createSession.hashCode());
        } catch (Exception unused2) {
        }
    }

    /**
     * Releases the view's current session, then attaches the target. A closed tab is reopened from
     * its savedState string, gets its delegates set again, and posts a TabActionTask of kind 3. An
     * open tab is attached directly and kind 4 runs 100 ms later. activate decides whether
     * TabsStateStore learns of the switch, but the closed-tab path marks the tab active for
     * extensions regardless.
     */
    public final void switchToTab(
            GeckoTabSession geckoTabSession, boolean activate) {
        WebExtensionController webExtensionController;
        boolean wasOpen;
        try {
            webExtensionController = runtime.getWebExtensionController();
            this.geckoView.releaseSession();
            wasOpen = geckoTabSession.isOpen();
        } catch (Exception unused) {
            return;
        }
        SessionRegistry sessionRegistry = this.tabList;
        try {
            if (!wasOpen) {
                GeckoSession.SessionState fromString =
                        GeckoSession.SessionState.fromString(geckoTabSession.savedState);
                geckoTabSession.open(runtime);
                if (fromString != null) {
                    geckoTabSession.restoreState(fromString);
                }
                if (activate) {
                    try {
                        webExtensionController.setTabActive(geckoTabSession, true);
                        TabsStateStore instance2 = TabsStateStore.getInstance(this.context);
                        if (activate) {
                            instance2.setActiveTab(geckoTabSession.hashCode());
                        }
                    } catch (Exception unused2) {
                    }
                }
                setupSessionDelegates(geckoTabSession);
                try {
                    this.geckoView.setSession(geckoTabSession);
                } catch (Exception unused3) {
                }
                try {
                    sessionRegistry.activate(geckoTabSession);
                } catch (Exception unused4) {
                }
                try {
                    runtime.getWebExtensionController().setTabActive(geckoTabSession, true);
                } catch (Exception unused5) {
                }
                postToUi(new TabActionTask(this, geckoTabSession, 3));
            } else {
                this.geckoView.setSession(geckoTabSession);
                if (activate) {
                    webExtensionController.setTabActive(geckoTabSession, true);
                    TabsStateStore.getInstance(this.context)
                            .setActiveTab(geckoTabSession.hashCode());
                }
                sessionRegistry.activate(geckoTabSession);
                postDelayed2(new TabActionTask(this, geckoTabSession, 4), 100);
            }
        } catch (Exception unused6) {
        }
    }
}

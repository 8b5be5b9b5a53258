package app.dispatch;

import appcheck.AppCheckManager;
import appcheck.AppCheckResult;
import appcheck.AppCheckToken;
import appcheck.TokenStorage;
import app.browser.callbacks.FavoritesDragListener;
import callbacks.TabLoadCallback;
import components.DeferredProvider;
import components.LazyValue;
import components.SetProvider;
import executors.BoundedExecutor;
import executors.CallableFuture;
import executors.ThreadConfig;
import app.filter.FilterPreferences;
import app.filter.SessionInfo;
import fonts.FontLoader;
import fragments.EffectsController;
import fragments.OperationController;
import fragments.TransitionHelper;
import futures.BaseFuture;
import installations.InstallationResult;
import lifecycle.ActivityListenerRegistry;
import listeners.ListenerSet;
import messaging.Dispatcher;
import providers.Deferred;
import providers.ValueProvider;
import strings.StringConcat;
import tasks.ContextRunnable;
import tasks.TaskQueue;
import tokens.TokenHeaders;
import work.WorkItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import androidx.profileinstaller.ProfileInstallerInitializer;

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
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.storage.v_2;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.WebExtensionController;
import org.webrtc.A_2;

/**
 * Runs one of several small deferred tasks, selected by {@code type}.
 */
public final class TaskRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final Object payload;

    public TaskRunnable(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    // constructor (type 18)
    public TaskRunnable(TransitionHelper transitionHelper, View view, Rect clipBounds) {
        this.type = 18;
        this.target = view;
        this.payload = clipBounds;
    }

    @Override
    public final void run() {
        // Dispatches on the value fixed at construction; each case casts target and payload to the
        // types that case expects, so a mismatched pair fails with a ClassCastException when run.
        switch (type) {
            case 0: {
            androidx.constraintlayout.motion.widget.c_2 m = (androidx.constraintlayout.motion.widget.c_2) target;
            View[] a = (View[]) payload;
            // A tag id of -1 means that tag is disabled; otherwise every view is stamped with the
            // current time, and the second id is cleared on every view.
            if (m.p != -1) {
                for (View v : a) {
                    v.setTag(m.p, System.nanoTime());
                }
            }
            if (m.q != -1) {
                for (View v2 : a) {
                    v2.setTag(m.q, null);
                }
            }
            return;
        }
            case 1: {
                A_2 owner = (A_2) target;
        owner.getClass();
        ((A_2.a_2) payload).onDestroy();
        return;
            }
            case 2: {
                final FontLoader.FontRequestCallback callback = (FontLoader.FontRequestCallback) target;
        callback.onTypefaceLoaded((Typeface) payload);
        return;
            }
            case 3: {
                final String str = (String) payload;
                MainActivity activity = (MainActivity) target;
                GeckoTabManager manager = MainActivity.geckoManager;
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
                for (DragListView.DragViewHolder r : ref.activity.pendingPosition.viewHolders) {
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
                    SearchMatchStore.SearchMatch searchMatch = MainActivity.geckoManager.loadInputOrSearch(item.tooltip, -1, false);
                    boolean hasReplacement = searchMatch.replacement != null;
                    // The match is saved only when it carries a replacement.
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
                MainActivity.BrowserDelegate delegate = (MainActivity.BrowserDelegate) target;
                SessionInfo sessionInfo = (SessionInfo) payload;
                MainActivity activity = delegate.activity;
                try {
                    MainActivity.geckoManager.closeTab(sessionInfo.session);
                    activity.handler.post(activity.tabsChangedRunnable);
                    activity.onTabClosed();
                } catch (Exception e) {
                }
                return;
            }
            case 8: {
                MainActivity.BrowserDelegate delegate = (MainActivity.BrowserDelegate) target;
                MidessExtension midessExtension = (MidessExtension) payload;
                MainActivity activity = delegate.activity;
                try {
                    // While an update is already pending, further updates are ignored; otherwise
                    // any earlier callback is removed and a new one is posted one second later
                    // with this extension.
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
                    // The counter is hidden when the current match is 0 or when there is no result
                    // at all, and shown as "current/total" otherwise, for example "2/5".
                    urlRunnable.activity.findResultCount.setVisibility(finderResult.current == 0 ? 8 : 0);
                    urlRunnable.activity.findResultCount.setText(finderResult.current + "/" + finderResult.total);
                } else {
                    urlRunnable.activity.findResultCount.setVisibility(8);
                }
                return;
            }
            case 10: {
                ((Dispatcher.Channel.Receiver) target).receive(payload);
                return;
            }
            case 11: {
                GeckoTabManager manager = (GeckoTabManager) target;
                WebExtensionController controller = (WebExtensionController) payload;
                manager.getClass();
                try {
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
                    com.google.gson.g_2 gson = new com.google.gson.g_2();
                    gson.b();
                    String json = gson.a().f(arrayList);
                    // commit() writes the list synchronously on this thread; any serialization or
                    // write error is swallowed and leaves the stored value unchanged.
                    filterPreferences.prefs.edit().putString("blacklistfiles", json).commit();
                } catch (Exception e) {
                }
                return;
            }
            case 14: {
                v_2 taskListener = (v_2) target;
                Object obj = payload;
                taskListener.getClass();
                Preconditions.checkNotNull(obj);
                // All three removals happen under one lock, so other code holding the same lock
                // never sees the listener registered in only some of them.
                synchronized (taskListener.c.a) {
                    taskListener.b.remove(obj);
                    taskListener.a.remove(obj);
                    ActivityListenerRegistry.INSTANCE.remove(obj);
                }
                return;
            }
            case 15: {
                CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) target;
                ListenerSet.Event event = (ListenerSet.Event) payload;
                for (ListenerSet.Entry entry : (CopyOnWriteArrayList<ListenerSet.Entry>) copyOnWriteArrayList) {
                    // Entries flagged as removed are skipped; iterating a copy-on-write list means
                    // listeners added or removed during dispatch do not disturb this loop.
                    if (!entry.removed) {
                        event.sendTo(entry.listener);
                    }
                }
                return;
            }
            case 16: {
                TaskQueue.SerialExecutor executor = (TaskQueue.SerialExecutor) target;
                Runnable runnable = (Runnable) payload;
                executor.getClass();
                try {
                    runnable.run();
                } finally {
                    // The next queued task is started even if this one throws, so a failing task
                    // never stops the serial queue.
                    executor.scheduleNext();
                }
                return;
            }
            case 17: {
                AppCheckManager manager = (AppCheckManager) target;
                manager.getClass();
                String tag = TokenStorage.LOG.tag;
                LazyValue<SharedPreferences> prefs = manager.tokenStorage.prefs;
                String tokenType = prefs.get().getString("com.google.firebase.appcheck.TOKEN_TYPE", null);
                String tokenValue = prefs.get().getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null);
                AppCheckToken token = null;
                // A stored token is restored only when both its type and its value are present; if
                // either is missing nothing is cached.
                if (tokenType != null && tokenValue != null) {
                    try {
                        int ordinal = TokenStorage.TokenType.valueOf(tokenType).ordinal();
                        if (ordinal == 0) {
                            token = AppCheckToken.ofDefaultType(tokenValue);
                        } else if (ordinal == 1) {
                            token = AppCheckToken.ofAlternateType(tokenValue);
                        } else {
                            android.util.Log.e(tag, "Reached unreachable section in #retrieveAppCheckToken()", null);
                        }
                    } catch (IllegalArgumentException e) {
                        StringBuilder u = StringConcat.builderOf("Failed to parse TokenType of stored token  with type [", tokenType, "] with exception: ");
                        u.append(e.getMessage());
                        android.util.Log.e(tag, u.toString(), null);
                        prefs.get().edit().remove("com.google.firebase.appcheck.APP_CHECK_TOKEN").remove("com.google.firebase.appcheck.TOKEN_TYPE").apply();
                    }
                }
                // A cached token is replaced only by a successfully parsed one; on any failure the
                // current cache stays as it is.
                if (token != null) {
                    manager.cachedToken = token;
                }
                ((TaskCompletionSource) payload).setResult(null);
                return;
            }
            case 18: {
                TransitionHelper.updateBounds((Rect) payload, (View) target);
                return;
            }
            case 19: {
                EffectsController.EffectInfo transitionInfo = (EffectsController.TransitionInfo) target;
                OperationController.Operation operation = (OperationController.Operation) payload;
                transitionInfo.completeEffect();
                // Priority 2 is Log.VERBOSE, so the completion message is written only when
                // verbose logging is enabled for that tag.
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "Transition for operation " + operation + " has completed");
                    return;
                }
                return;
            }
            case 20: {
                DeferredProvider provider = (DeferredProvider) target;
                ValueProvider value = (ValueProvider) payload;
                Object current = provider.delegate;
                Object empty = DeferredProvider.EMPTY;
                // A provider may be filled only once; a second call while a value is already set
                // throws.
                if (current == empty) {
                    Deferred.Handler handler;
                    // The pending handler is taken and cleared under the lock, then called outside
                    // it, so the handler does not run while the provider is locked.
                    synchronized (provider) {
                        handler = provider.pendingHandler;
                        provider.pendingHandler = null;
                        provider.delegate = value;
                    }
                    handler.handle(value);
                    return;
                }
                throw new IllegalStateException("provide() can be called only once.");
            }
            case 21: {
                SetProvider setProvider = (SetProvider) target;
                ValueProvider value = (ValueProvider) payload;
                synchronized (setProvider) {
                    // Until the set has been materialized, new providers are queued for later;
                    // afterwards the value is resolved at once and added directly.
                    if (setProvider.values == null) {
                        setProvider.pendingProviders.add(value);
                    } else {
                        setProvider.values.add(value.get());
                    }
                }
                return;
            }
            case 22: {
                final ThreadConfig config = (ThreadConfig) target;
                // The thread priority and, if given, the strict-mode policy are applied before the
                // wrapped task runs, so the task runs under them.
                Process.setThreadPriority(config.priority);
                final StrictMode.ThreadPolicy policy = config.threadPolicy;
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy);
                }
                ((Runnable) payload).run();
                return;
            }
            case 23: {
                final Callable callable = (Callable) target;
                final CallableFuture.Runner runner = (CallableFuture.Runner) payload;
                try {
                    final Object call = callable.call();
                    final CallableFuture outer = runner.outer;
                    Objects.requireNonNull(outer);
                    Object value = call;
                    // A null result is replaced by a sentinel, because null in the value slot
                    // means "not yet completed" for the compare-and-set below.
                    if (call == null) {
                        value = BaseFuture.NULL;
                    }
                    // Sets the result only if no value was stored yet; if the future was already
                    // completed or cancelled the computed value is dropped and no completion is
                    // triggered.
                    if (BaseFuture.ATOMIC.casValue(outer, null, value)) {
                        BaseFuture.complete(outer);
                    }
                } catch (Exception ex) {
                    runner.setException(ex);
                }
                return;
            }
            case 24: {
                BoundedExecutor executor = (BoundedExecutor) target;
                Runnable runnable2 = (Runnable) payload;
                Semaphore semaphore = executor.semaphore;
                try {
                    runnable2.run();
                } finally {
                    // The permit is released and the next task scheduled even when the task
                    // throws; without the finally block one failure would leave a permit taken and
                    // stall the queue.
                    semaphore.release();
                    executor.scheduleNext();
                }
                return;
            }
            case 25: {
                TokenHeaders.Receiver receiver = (TokenHeaders.Receiver) target;
                AppCheckResult result = (AppCheckResult) payload;
                receiver.onToken(result.token);
                return;
            }
            case 26: {
                TokenHeaders.Receiver receiver = (TokenHeaders.Receiver) target;
                String token = ((InstallationResult) payload).token;
                receiver.onToken(token);
                return;
            }
            case 27: {
                ProfileInstallerInitializer profileInstallerInitializer = (ProfileInstallerInitializer) target;
                Context context = (Context) payload;
                profileInstallerInitializer.getClass();
                // From API level 28 a handler is obtained through a helper for the main looper;
                // older levels use a plain main-looper handler.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? ProfileInstallerInitializer.b_2.a(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Runs after a randomized delay of 5 to 6 seconds.
                handler.postDelayed(new ContextRunnable(context, 1), new Random().nextInt(Math.max(1000, 1)) + 5000);
                return;
            }
            // Any type without its own case runs the payload as a work item.
            default: {
                WorkItem.Runner.run((WorkItem) payload);
                return;
            }
        }
    }
}

package app.blacklist;

import app.filter.FilterPreferences;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.pelrelio.browser.ExtensionStarter;
import com.pelrelio.browser.MainActivity;

import java.util.ArrayList;

/**
 * Keeps the category blacklists in step with the files listed under "bl/" in storage: one
 * BlacklistCategory per file. The categories known from the last listing load their local copies
 * first; the listing then adds new categories and drops the ones no longer listed (DelayedPostTask
 * kind 12). Once every category has finished its download step the extension is restarted, so it
 * works with the new lists.
 */
public final class SyncManager {

    /** Told when a category's download step ends, whether it failed or completed. */
    public interface SyncCallback {
        void onDownloadFailed();

        void onComplete();
    }

    /** Told when a category's local copy is in the database. */
    public interface SyncFinishCallback {
        void onItemDone();
    }

    /** A downloaded filter package waiting to be parsed: its data, its category and its sequence. */
    public static final class PendingItem {
        public DataSnapshot source;
        public String key;
        public long timestamp;

        public PendingItem(DataSnapshot source, String key, long timestamp) {
            this.source = source;
            this.key = key;
            this.timestamp = timestamp;
        }
    }

    /**
     * Static, so every SyncManager and every sync shares one list of categories.
     */
    public static final ArrayList<BlacklistCategory> items = new ArrayList<>();
    /** Categories being kept. */
    public static int pendingCount = 0;
    /** Categories whose download step has not ended yet. */
    public static int downloadedCount = 0;
    public static HandlerThread syncThread;
    public static Looper syncLooper;
    public static Handler syncHandler;
    public static ExtensionStarter statusListener;
    /**
     * Stays as it was, empty at first, if the package info cannot be read.
     */
    public static String appVersion = "";

    public final MainActivity activity;
    public final SyncCallback progressCallback;
    public final SyncFinishCallback finishCallback;

    public SyncManager(MainActivity activity) {
        this.activity = activity;
        // Static and replaced by each new manager, so the latest activity's extension is the one
        // restarted.
        statusListener = new ExtensionStarter(activity);
        try {
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        this.progressCallback = new DownloadProgress();
        this.finishCallback = new LoadProgress();
    }

    /** Creates the sync thread if it is not running. */
    public static synchronized void ensureThreads() {
        // Synchronized so two callers cannot start two sync threads.
        if (syncHandler == null) {
            // The second argument is an android.os.Process thread priority.
            syncThread = new HandlerThread("SyncManager", 10);
            syncThread.start();
            syncLooper = syncThread.getLooper();
            syncHandler = new Handler(syncLooper);
        }
    }

    /** Starts a sync on the sync thread. */
    public final void start() {
        ensureThreads();
        syncHandler.post(new StartTask(this));
    }

    /** One category's download step ended; the last one restarts the extension. */
    public static synchronized void downloadEnded() {
        // Only the call that brings the count to exactly zero restarts the extension. Further
        // calls take it below zero and restart nothing.
        downloadedCount--;
        if (downloadedCount == 0) {
            ExtensionStarter listener = statusListener;
            if (listener != null) {
                listener.startExtension();
            }
        }
    }

    public static final class StartTask implements Runnable {
        public final SyncManager manager;

        public StartTask(SyncManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            // Runs on the sync thread, not the UI thread.
            SyncManager syncManager = this.manager;
            FilterPreferences prefs = FilterPreferences.getInstance(syncManager.activity);
            try {
                // The categories of the last listing start from their local copies.
                for (String name : prefs.getBlacklistFiles()) {
                    // A name already in items is not added again, so repeated starts never
                    // duplicate a category.
                    boolean known = false;
                    for (BlacklistCategory existing : items) {
                        if (existing.category.equals(name)) {
                            known = true;
                            break;
                        }
                    }
                    if (!known) {
                        BlacklistCategory category = new BlacklistCategory(syncManager.activity, name, syncManager.progressCallback, syncManager.finishCallback);
                        items.add(category);
                        pendingCount++;
                        // Loads the category's local copy before the listing can replace it.
                        category.schedule();
                    }
                }
                // Every category counts as unlisted until the listing names it.
                for (BlacklistCategory category : items) {
                    category.updating = true;
                }
                // The listing is asynchronous. ConfigSuccessListener adds and drops categories
                // once it arrives.
                FirebaseStorage.getInstance().getReference().child("bl").listAll()
                        .addOnSuccessListener(new ConfigSuccessListener(syncManager, prefs))
                        .addOnFailureListener(new ListFailureListener());
            } catch (Exception e) {
                // If setup fails before the listing is requested, the extension is started anyway
                // rather than waiting for a listing that never comes.
                ExtensionStarter listener = statusListener;
                if (listener != null) {
                    listener.startExtension();
                }
            }
        }
    }

    /** Without a listing the lists stay as they are and the extension starts anyway. */
    public static final class ListFailureListener implements com.google.android.gms.tasks.OnFailureListener {
        @Override
        public final void onFailure(Exception e) {
            ExtensionStarter listener = statusListener;
            if (listener != null) {
                listener.startExtension();
            }
        }
    }

    /**
     * A failed and a completed download both end the step, so one failure does not hold back the
     * restart.
     */
    public static final class DownloadProgress implements SyncCallback {
        @Override
        public final void onDownloadFailed() {
            downloadEnded();
        }

        @Override
        public final void onComplete() {
            downloadEnded();
        }
    }

    public static final class LoadProgress implements SyncFinishCallback {
        @Override
        public final void onItemDone() {
            // The local copy is already in the database, where lookups read it; nothing waits
            // for this step.
        }
    }
}

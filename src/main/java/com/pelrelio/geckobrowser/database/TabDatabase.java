package com.pelrelio.geckobrowser.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.room.Room;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Opens the sessions database and runs its queries as Callables on a background executor; the
 * results are delivered to a TaskRunner.CallableTask on the main thread.
 */
public final class TabDatabase {
    public final TaskRunner runner = new TaskRunner();
    public final SessionDatabase database;

    /**
     * Where a query runs (executor) and where its result is delivered (handler). All runners share
     * one database thread, so the writes of one tab are applied in the order they were queued.
     */
    public static final class TaskRunner {
        public static final Executor databaseExecutor = Executors.newSingleThreadExecutor();
        public final Executor executor = databaseExecutor;
        public final Handler handler = new Handler(Looper.getMainLooper());

        /** Receives the result of a query on the main thread. */
        public interface CallableTask {
            void onComplete(Object value);
        }
    }

    /** Which tab row to remove: the namespace and the tab id. */
    public static final class TabUpdate {
        public String namespace;
        public int tabId;
    }

    public TabDatabase(Context context) {
        synchronized (TabDatabase.class) {
            if (SessionDatabase.instance == null) {
                SessionDatabase.instance = Room.databaseBuilder(context.getApplicationContext(), SessionDatabase.class,
                        "gecko_sessions").build();
            }
            this.database = SessionDatabase.instance;
        }
    }

    /** Reads every stored tab. */
    public final class LoadAllTask implements Callable<List<TabEntry>> {
        @Override
        public List<TabEntry> call() {
            return database.sessionDao().getAllSessions();
        }
    }

    /** Writes one tab, replacing a stored row with the same namespace and id. */
    public final class InsertTask implements Callable<TabEntry> {
        public final TabEntry entry;

        public InsertTask(TabEntry entry) {
            this.entry = entry;
        }

        @Override
        public TabEntry call() {
            database.sessionDao().insertTabs(entry);
            return entry;
        }
    }

    /** Removes the row of one namespace and tab id. */
    public final class UpdateTask implements Callable<Integer> {
        public final TabUpdate update;

        public UpdateTask(TabUpdate update) {
            this.update = update;
        }

        @Override
        public Integer call() {
            return database.sessionDao().updateSession(update.tabId, update.namespace);
        }
    }
}

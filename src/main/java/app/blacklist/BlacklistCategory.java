/*
 * Keeps one blacklist category in step between a file in Firebase Storage, two temp text files in
 * the app's files folder and the SQLite tables of BlacklistDatabase. schedule posts work to a
 * looper thread that all categories share: if a temp file exists, loadRunnable first copies its
 * lines into the database and then posts fetchRunnable, which asks Storage for the file's
 * metadata. downloadRunnable streams the file into the cache folder. parseBlacklistFile splits a
 * list into domains and URLs, and saveSites and saveUrls write them to the temp files and the
 * database. The fetching and downloading flags are set here and cleared again by the failure
 * listeners.
 */
package app.blacklist;

import app.dialog.CallbackAdapter;
import app.filter.FilterPreferences;

import listeners.TaskSuccessListener;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.pelrelio.browser.MainActivity;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StreamDownloadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BlacklistCategory {
    public final MainActivity context;
    public final File sitesFile;
    public final String category;
    public final StorageReference storageRef;
    /**
     * Set by TaskFailureListener when the metadata request fails; once set, schedule posts nothing
     * for this category.
     */
    public boolean disabled = false;
    public final SyncManager.SyncCallback failureCallback;
    public final SyncManager.SyncFinishCallback successCallback;
    /**
     * Runs on sitesHandler and copies the temp files into the database unless both tables already
     * hold a nonzero state for this category. In every path that does not throw, it then reports
     * one finished item and posts fetchRunnable.
     */
    public final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                BlacklistDatabase instance = BlacklistDatabase.getInstance(context);
                if (instance.readableDb == null) {
                    // The readable handle is opened once and kept on the singleton, so later
                    // categories reuse it.
                    instance.readableDb = instance.getReadableDatabase();
                }
                SQLiteDatabase db = instance.readableDb;
                // readCatState returns 0 when no row exists, so 0 means the rows for this half
                // were never written or were reset by clearCategory.
                long domainState = BlacklistDatabase.readCatState(db, category, true);
                long urlState = BlacklistDatabase.readCatState(db, category, false);
                // Both halves are already loaded, so the files are not read again and the check
                // moves straight to fetching.
                if (domainState != 0L && urlState != 0L) {
                    if (successCallback != null) {
                        successCallback.onItemDone();
                    }
                    sitesHandler.postDelayed(fetchRunnable, 500L);
                    return;
                }
                boolean loaded;
                try {
                    // Both files must be readable for the load to happen; a missing urls file
                    // keeps the sites just read, but nothing is written.
                    sites = (ArrayList<String>) Files.readAllLines(sitesFile.toPath(), Charset.defaultCharset());
                    try {
                        urls = (ArrayList<String>) Files.readAllLines(urlsFile.toPath(), Charset.defaultCharset());
                        loaded = true;
                    } catch (Exception e) {
                        loaded = false;
                    }
                } catch (Exception e) {
                    // A failed sites read leaves an empty list, so a later save or load does not
                    // see stale entries.
                    sites = new ArrayList<>();
                    loaded = false;
                }

                if (loaded) {
                    // The rows are stamped with timestamp. If it is 0, the state stays 0 and the
                    // next run reads the files again.
                    instance.replaceDomains(sites, category, timestamp);
                    instance.replaceUrls(urls, category, timestamp);
                    // The lists are emptied after the copy so the category does not keep a second
                    // copy of the rows in memory.
                    sites.clear();
                    urls.clear();
                }
                if (successCallback != null) {
                    successCallback.onItemDone();
                }
                sitesHandler.postDelayed(fetchRunnable, 500L);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    };
    /**
     * Asks Storage for the metadata of bl/<category>. The fetching flag allows only one request at
     * a time per category; TaskFailureListener kind 0 clears it on failure, and the success side
     * goes to TaskSuccessListener.
     */
    public final Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!fetching) {
                    fetching = true;
                    storageRef.getMetadata()
                            .addOnSuccessListener(new TaskSuccessListener(BlacklistCategory.this, 4))
                            .addOnFailureListener(new TaskFailureListener(BlacklistCategory.this, 0));
                }
            } catch (Exception firebaseErr) {
                // If starting the request throws, the flag is cleared so a later post can try
                // again.
                fetching = false;
            }
        }
    };
    /**
     * Chosen in the constructor from the category suffix: 1 for ".sites", 2 for ".url", and 0 for
     * anything else.
     */
    public int mode = 0;
    public final File urlsFile;
    /**
     * The timestamp saved in preferences for this category, read once at construction; it becomes
     * 0 when the temp files needed by mode are missing.
     */
    public final long timestamp;
    public ArrayList<String> sites;
    public ArrayList<String> urls;
    public boolean updating = false;
    /**
     * Guards fetchRunnable against overlapping metadata requests.
     */
    public boolean fetching = false;
    /**
     * Guards downloadRunnable; DownloadFailureListener clears it on failure.
     */
    public boolean downloading = false;
    /**
     * Streams bl/<category> into a new temp file in the cache folder. cancelPending removes this
     * runnable from urlHandler.
     */
    public final Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (downloading) {
                    return;
                }
                downloading = true;
            } catch (Exception downloadErr) {
                downloading = false;
                failureCallback.onDownloadFailed();
                return;
            }
            Context context = BlacklistCategory.this.context;
            try {
                FilterPreferences prefs = FilterPreferences.getInstance(context);
                // Each run creates a new, uniquely named cache file; the stream is handed to
                // CallbackAdapter together with the file.
                File tempFile = File.createTempFile("fblacklist" , "cache", context.getCacheDir());
                FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                StreamDownloadTask fileDownloadTask = storageRef.getStream(new CallbackAdapter(BlacklistCategory.this, fileOutputStream, tempFile, prefs));
                NoOpSuccessListener downloadSuccessListener = new NoOpSuccessListener();
                Preconditions.checkNotNull(downloadSuccessListener);
                // The success listener does nothing; the stream and file have already been passed
                // to CallbackAdapter.
                fileDownloadTask.addOnSuccessListener(downloadSuccessListener);
                // On failure this listener clears downloading, reports the failure and closes the
                // output stream.
                DownloadFailureListener downloadFailureListener = new DownloadFailureListener(BlacklistCategory.this, fileOutputStream);
                Preconditions.checkNotNull(downloadFailureListener);
                fileDownloadTask.addOnFailureListener(downloadFailureListener);
                return;
            } catch (Exception downloadSetupErr) {
            }
            // Reached only when setting up the download threw, so the flag is cleared and the
            // failure is reported once.
            downloading = false;
            failureCallback.onDownloadFailed();
        }
    };
    public long lastRun;
    /**
     * The handler threads and loopers are static and shared by every category. The first
     * constructor creates them, and releaseThreads quits them and clears the fields.
     */
    public static Looper sitesLooper;
    public static Handler sitesHandler;
    public static HandlerThread urlThread;
    public static Handler urlHandler;
    public static Looper urlLooper;
    public static HandlerThread sitesThread;

    /**
     * Builds the temp file paths and the Storage reference bl/<category>. If the temp files that
     * mode needs are missing, it resets the saved timestamp, then reads the timestamp and starts
     * the shared threads if needed.
     */
    public BlacklistCategory(MainActivity context, String category, SyncManager.SyncCallback failureCallback, SyncManager.SyncFinishCallback successCallback) {
        this.context = context;
        this.category = category;
        this.sites = new ArrayList<>();
        this.urls = new ArrayList<>();
        this.sitesFile = new File(context.getFilesDir() + "/" + category + ".temp.sites");
        this.urlsFile = new File(context.getFilesDir() + "/" + category + ".temp.urls");
        this.storageRef = FirebaseStorage.getInstance().getReference().child("bl/" + category);
        FilterPreferences prefs = FilterPreferences.getInstance(context);
        // Example: "ads.sites" gives mode 1, so only the .temp.sites file has to exist; "ads"
        // gives mode 0, and the reset happens only when both files are missing.
        if (category.endsWith(".sites")) {
            mode = 1;
        }
        else if (category.endsWith(".url")) {
            mode = 2;
        }
        else {
            mode = 0;
        }
        switch (mode) {
            case 0:
                if (!sitesFile.exists() && !urlsFile.exists()) {
                    prefs.setBlacklistTimestamp(category, 0L);
                }
                break;
            case 1:
                if (!sitesFile.exists()) {
                    prefs.setBlacklistTimestamp(category, 0L);
                }
                break;
            case 2:
                if (!urlsFile.exists()) {
                    prefs.setBlacklistTimestamp(category, 0L);
                }
                break;
        }
        // The timestamp is read back after the possible reset, so a category with missing files
        // always starts at 0.
        this.timestamp = prefs.prefs.getLong("blacklisttimestamp".concat(category), 0L);
        this.failureCallback = failureCallback;
        this.successCallback = successCallback;
        // Created only when the static handler is null, so repeated construction reuses one thread
        // until releaseThreads runs.
        if (sitesHandler == null) {
            sitesThread = new HandlerThread("BlacklistCategory", 1);
            sitesThread.start();
            sitesLooper = sitesThread.getLooper();
            sitesHandler = new Handler(sitesLooper);
        }
        if (urlHandler == null) {
            urlThread = new HandlerThread("BCProcess", 1);
            urlThread.start();
            urlLooper = urlThread.getLooper();
            urlHandler = new Handler(urlLooper);
        }
    }

    /**
     * Reads a downloaded list into sites and urls. Returns 1 or 2 when the file starts with the
     * sites-only or urls-only marker, 0 for a mixed hosts-style list and -1 when it can't be read.
     */
    public static int parseBlacklistFile(BlacklistCategory blacklistCategory, File file) {
        // The return value for the sites-only marker.
        int sitesOnly = 1;
        try {
            List<String> lines = Files.readAllLines(file.toPath(), Charset.defaultCharset());
            int size = lines.size();
            blacklistCategory.sites = new ArrayList<>(size);
            blacklistCategory.urls = new ArrayList<>(size);
            for (int index = 0; index < size; index++) {
                String line = lines.get(index);
                // The markers are checked only on the first line. The remaining lines are stored
                // as they are, with no cleaning or reversing.
                if (index == 0 && line != null) {
                    if (line.equals("####@@@@####")) {
                        lines.remove(0);
                        // The read list, without the marker line, becomes the sites list itself
                        // and is not copied.
                        blacklistCategory.sites = (ArrayList<String>) lines;
                        return sitesOnly;
                    }
                    if (line.equals("####%%%%####")) {
                        lines.remove(0);
                        blacklistCategory.urls = (ArrayList<String>) lines;
                        return 2;
                    }
                }
                if (line != null) {
                    String cleaned = cleanLine(line);
                    if (!cleaned.isEmpty()) {
                        // Any entry containing a slash is treated as a URL and kept in its
                        // original order.
                        if (cleaned.indexOf("/") >= 0) {
                            blacklistCategory.urls.add(cleaned);
                        } else {
                            // Domains are stored reversed with a trailing dot, as BlacklistDatabase looks them up
                            cleaned = new StringBuilder().append(cleaned).reverse().toString();
                            if (!cleaned.endsWith(".")) {
                                cleaned = cleaned + ".";
                            }
                            blacklistCategory.sites.add(cleaned);
                        }
                    }
                }
            }
            // Reached for a mixed list; lines that clean to an empty string, such as comments, add
            // nothing.
            return 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A read error leaves sites and urls unchanged if it happened before the lists were
        // replaced.
        return -1;
    }

    /**
     * Writes each site on its own line to the temp sites file, saves the count under
     * "blacklistsites"+category, replaces the category's domain rows with timestamp, then empties
     * the list. After an IOException only part of the file may be written, and the database and
     * list are left unchanged.
     */
    public static void saveSites(BlacklistCategory blacklistCategory) {
        String name = blacklistCategory.category;
        MainActivity context = blacklistCategory.context;
        FilterPreferences prefs = FilterPreferences.getInstance(context);
        try (Writer writer = new FileWriter(blacklistCategory.sitesFile)) {
            Iterator<String> iterator = blacklistCategory.sites.iterator();
            while (iterator.hasNext()) {
                writer.write(iterator.next() + System.lineSeparator());
            }
            writer.close();
            int size = blacklistCategory.sites.size();
            // commit writes the preference synchronously before the database is replaced.
            prefs.prefs.edit().putInt("blacklistsites" + name, size).commit();
            BlacklistDatabase.getInstance(context).replaceDomains(blacklistCategory.sites, name, blacklistCategory.timestamp);
            blacklistCategory.sites.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as saveSites for the URL list: the temp urls file, the "blacklisturls"+category
     * count and the url table.
     */
    public static void saveUrls(BlacklistCategory blacklistCategory) {
        String name = blacklistCategory.category;
        MainActivity context = blacklistCategory.context;
        FilterPreferences prefs = FilterPreferences.getInstance(context);
        try (Writer writer = new FileWriter(blacklistCategory.urlsFile)) {
            Iterator<String> iterator = blacklistCategory.urls.iterator();
            while (iterator.hasNext()) {
                writer.write(iterator.next() + System.lineSeparator());
            }
            writer.close();
            int size = blacklistCategory.urls.size();
            prefs.prefs.edit().putInt("blacklisturls" + name, size).commit();
            BlacklistDatabase.getInstance(context).replaceUrls(blacklistCategory.urls, name, blacklistCategory.timestamp);
            blacklistCategory.urls.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Quits both shared loopers and clears the static fields, so the next constructor starts fresh
     * threads; any exception is ignored.
     */
    public static void releaseThreads() {
        try {
            if (sitesHandler != null) {
                sitesLooper.quit();
                sitesThread.quit();
                sitesHandler = null;
                sitesLooper = null;
                sitesThread = null;
            }

            if (urlHandler != null) {
                urlLooper.quit();
                urlThread.quit();
                urlHandler = null;
                urlLooper = null;
                urlThread = null;
            }
        } catch (Exception e) {
        }
    }

    public static String cleanLine(String line) {
        try {
            if (!line.isEmpty() && line.charAt(0) != '#' && !line.contains("localhost")) {
                if (line.startsWith("127.0.0.1")) {
                    line = line.substring(9);
                }
                return line.trim();
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Deletes both kinds of rows and resets both states to 0 in one transaction, so either all
     * four changes apply or none do. A later loadRunnable then reads the temp files again.
     */
    public final void clearCategory() {
        BlacklistDatabase instance = BlacklistDatabase.getInstance(this.context);
        SQLiteDatabase db = instance.writableDb != null ? instance.writableDb : instance.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("domain", "cat = ?", new String[]{category});
            BlacklistDatabase.saveCatState(db, category + "_domain", 0L);
            db.delete("url", "cat = ?", new String[]{category});
            BlacklistDatabase.saveCatState(db, category + "_url", 0L);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Waits 500 ms on the shared sites thread. If any temp file exists, it loads first, and the
     * load itself posts the fetch.
     */
    public final void schedule() {
        if (!disabled) {
            if (sitesFile.exists() || urlsFile.exists()) {
                sitesHandler.postDelayed(loadRunnable, 500L);
            }
            else {
                sitesHandler.postDelayed(fetchRunnable, 500L);
            }
        }
    }

    /**
     * Removes only runs that are still queued; a metadata request or download that has already
     * started still calls its listeners.
     */
    public final void cancelPending() {
        try {
            if (sitesHandler != null) {
                sitesHandler.removeCallbacks(loadRunnable);
                sitesHandler.removeCallbacks(fetchRunnable);
            }
            if (urlHandler != null) {
                urlHandler.removeCallbacks(downloadRunnable);
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Keeps a queue of pending downloads and a list of finished ones for one activity, asks the user
 * where to save each queued item, copies its stream there in the background and persists both
 * lists as JSON in the default shared preferences. getInstance hands out one static instance and
 * registers the activity-result launcher, so it has to run before the activity is started; a call
 * from a new activity builds a new instance that shares the old lists. addDownload queues an item
 * and, when nothing is active, requests its save location at once, and startNext takes the head of
 * the queue once the active item is done. ContentWriteTask writes the chosen document and moves
 * the item through its status values, while StreamDownloadTask and UrlDownloadTask copy data into
 * cache files for other handlers. Gson skips the transient file and stream and the parcel carries
 * only base fields, so a restored item never has a stream.
 */
package com.pelrelio.browser.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;

import com.pelrelio.browser.DownloadHandler;
import com.pelrelio.browser.ImageUploadHandler;
import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.R;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import app.cache.ImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class DownloadManager {

    /**
     * Held weakly so the manager does not keep a destroyed activity alive; once cleared, saving,
     * removing and requesting a save location do nothing, and loading only empties the lists.
     */
    public final WeakReference<MainActivity> activityRef;
    /**
     * Items waiting for a save location, in arrival order; startNext always takes index 0. An item
     * started by addDownload stays here while its location is requested, whereas startNext removes
     * it first.
     */
    public  ArrayList<DownloadItem> pendingItems = new ArrayList<DownloadItem>();
    /**
     * Items no longer waiting: added by addToHistory, by startNext for items with a file but no
     * stream, and by restoreState for queued items rebuilt without a stream; persisted under the
     * downloadmanager_history key.
     */
    public  ArrayList<DownloadItem> historyItems = new ArrayList<DownloadItem>();
    /**
     * The item whose save location was requested, or null; while it is set, addDownload only
     * queues and markFinished accepts only this item.
     */
    public DownloadItem currentItem = null;

    public MainActivity.DownloadListener listener = null;
    /**
     * Set only by getInstance; requestSaveLocation launches through it, so it must be set before
     * any save request.
     */
    public ActivityResultLauncher<Intent> launcher = null;
    public int requestCode = Integer.MAX_VALUE - 1;
    /**
     * Shared across activities and replaced by getInstance whenever it is asked for a different
     * activity.
     */
    public static DownloadManager instance = null;
    /**
     * Single-thread executors, so tasks given to one of them run one at a time in submission
     * order; being static, they outlive every instance.
     */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new ImageCache.NamedThreadFactory("DownloadManager"));
    public static final ScheduledExecutorService foregroundScheduler = Executors.newSingleThreadScheduledExecutor(new ImageCache.NamedThreadFactory("DownloadManagerForeground"));

    /**
     * Construtor, apenas para preparar a instancia p/ referenciar activity
     */
    public DownloadManager(MainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * The first call, or a call from a different activity, binds the activity and the launcher;
     * the first call restores state, a rebind carries the lists and active item over, and other
     * calls return the same instance.
     */
    public static DownloadManager getInstance(MainActivity activity, Bundle savedInstanceState) {
        // Compares the referent by identity: after the old activity is collected, get() returns
        // null, which also differs from the new activity and forces a rebind.
        if (DownloadManager.instance == null || DownloadManager.instance.activityRef.get() != activity) {
            DownloadManager previous = DownloadManager.instance;
            DownloadManager.instance = new DownloadManager(activity);
            // The ActivityResult API accepts registration only before the activity is started; the
            // document chosen in the save dialog is delivered to a DownloadSaveCallback bound to
            // the new instance.
            DownloadManager.instance.launcher=activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DownloadSaveCallback(DownloadManager.instance));
            // Only the first call restores from the bundle or preferences; a rebind takes the
            // previous lists by reference, so old and new instances work on the same ArrayList
            // objects.
            if (previous == null) {
                DownloadManager.instance.restoreState(savedInstanceState);
            } else {
                DownloadManager.instance.pendingItems = previous.pendingItems;
                DownloadManager.instance.historyItems = previous.historyItems;
                DownloadManager.instance.currentItem = previous.currentItem;
            }
        }
        return DownloadManager.instance;
    }

    /**
     * Linear search using is() rather than equals, so a copy with the same session, uri, start
     * time and target uri matches. An element with a null sessionId or uri makes is() throw; the
     * exception is logged and -1 returned even if a later element would match.
     */
    public static int indexOfItem(ArrayList<DownloadItem> items, DownloadItem item) {
        try {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).is(item)) {
                    return i;
                }
            }
        }
        catch(Exception e){
            Log.e("DownloadManager", e.toString());
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Records a request straight into history without queuing it. Nothing happens when sessionId
     * is null, when a pending item has the same session and uri, or for the cache_data session;
     * history is not searched, so repeated calls add duplicates, and nothing is saved to
     * preferences here.
     */
    public final void addToHistory(String sessionId, String uri, String targetFileName, String targetContentType, long length, String sessionDomain, String sessionTitle, String sessionUri) {
        if (sessionId != null) {
            if (indexOfSession(sessionId, uri) < 0) {
                if (!sessionId.equals("cache_data")) {
                    DownloadItem item = new DownloadItem();
                    item.sessionId = sessionId;
                    item.uri = uri;
                    item.targetFileName = targetFileName;
                    item.targetContentType = targetContentType;
                    item.targetUri = null;
                    item.sessionTitle = sessionTitle;
                    item.sessionDomain = sessionDomain;
                    item.sessionUri = sessionUri;
                    item.length = length;
                    item.status = 0;
                    item.timeRequest = new Date().getTime();
                    // A zero start time puts the item at the top in getAllItems and is part of its
                    // identity in is().
                    item.timeStart = 0;
                    item.timeFinish = 0;
                    item.status = 2;
                    historyItems.add(item);
                }
            }
        }
    }

    /**
     * With no active item, the argument is found by is() in pending, then history, its own status
     * is set to 2 and the lists are saved, so the stored entry changes only when it is the same
     * object. With an active item, only an argument matching it is accepted and nothing is saved.
     * Returns false when nothing matches or an exception is logged.
     */
    public final boolean markFinished(DownloadItem item) {
        try {
            if (currentItem == null) {
                if (indexOfItem(pendingItems, item) >= 0) {
                    item.status = 2;
                    saveToPreferences();
                    return true;
                }
                if (indexOfItem(historyItems, item) >= 0) {
                    item.status = 2;
                    saveToPreferences();
                    return true;
                }
            } else {
                if (item.is(currentItem)) {
                    // Setting 2 while ContentWriteTask copies this item ends its copy loop, and
                    // the task then keeps 2 instead of writing 4 or 5.
                    currentItem.status = 2;
                    return true;
                }
            }
        }
        catch(Exception e){
            Log.e("DownloadManager", e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Searches only the pending queue; sessionId must not be null because equals is called on it,
     * and a session match also requires uri to be non-null.
     */
    public final int indexOfSession(String sessionId, String uri) {
        for (int i = 0; i < pendingItems.size(); i++) {
            DownloadItem item = pendingItems.get(i);
            // Se achou a sessão antiga...
            if (sessionId.equals(item.sessionId)) {
                if (uri.equals(item.uri)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds a new list, so callers can sort it without touching the manager's lists. The active
     * item is added only when it is in neither list, as after startNext removed it from the queue;
     * an item started by addDownload is still pending and appears once.
     */
    public final ArrayList<DownloadItem> getAllItems() {
        ArrayList<DownloadItem> items=new ArrayList<DownloadItem>();
        try {
            for (DownloadItem item : historyItems) {
                items.add(item);
            }
            for (DownloadItem item : pendingItems) {
                items.add(item);
            }
            if (currentItem!=null){
                int ndx1 = indexOfItem(pendingItems, currentItem);
                int ndx2 = indexOfItem(historyItems, currentItem);
                if (ndx1<0 && ndx2<0){
                    items.add(currentItem);
                }
            }
            // Unstarted items come first, then the rest by latest start. On any exception the list
            // gathered so far is returned, possibly unsorted.
            Collections.sort(items, new DownloadItemComparator());
        }
        catch(Exception e){
            Log.e("DownloadManager", e.toString());
            e.printStackTrace();
        }
        return items;
    }
    /**
     * Clears currentItem before choosing the next item. An item with a file but no stream is
     * closed with status 2, moved to history and saved, and the method recurses to the next one,
     * since ContentWriteTask reads only the stream; otherwise the head gets a save-location
     * request, which sets currentItem again. With an empty queue currentItem stays null.
     */
    public final void startNext() {
        currentItem = null;
        if (pendingItems.size() > 0) {
            DownloadItem item = pendingItems.get(0);
            // Removed before the request, so getAllItems reports this item through currentItem
            // rather than through the queue.
            pendingItems.remove(0);
            if (item.inputstream==null && item.file!=null){
                item.status=2;
                historyItems.add(item);
                saveToPreferences();
                startNext();
            } else {
                requestSaveLocation(item);
            }
        }
    }

    /**
     * A bundle replaces the lists with whatever it holds under DownloadManager and
     * DownloadManagerHistory. Without one the lists come from preferences and the queue is
     * drained: items rebuilt from JSON never carry a stream, so each is removed, given status 2
     * and, its file also being null, moved to history, saving after every step. Every exception,
     * including a failed cast, is swallowed.
     */
    public final void restoreState(Bundle savedInstanceState) {
        try{
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("DownloadManager")) {
                    this.pendingItems = (ArrayList<DownloadItem>) savedInstanceState.getSerializable("DownloadManager");
            }
            if (savedInstanceState.containsKey("DownloadManagerHistory")) {
                this.historyItems = (ArrayList<DownloadItem>) savedInstanceState.getSerializable("DownloadManagerHistory");
            }
        } else {
            this.loadFromPreferences();
            // Ends because each pass removes the head, either here or inside startNext.
            while (pendingItems.size() > 0 && currentItem == null) {
                DownloadItem item = pendingItems.get(0);
                if (item.inputstream==null  ){
                    item.status=2;
                    pendingItems.remove(0);
                    if (item.file==null) {
                        historyItems.add(item);
                    }
                    saveToPreferences();
                }
                else {
                    this.startNext();
                }
            }
        }
        }
        catch(Exception e){
        }
    }

    /**
     * Marks the item active with status 1 and opens the create-document dialog; the chosen uri
     * returns through the launcher registered in getInstance. targetContentType and targetFileName
     * must be non-null since equals is called on them. With no activity nothing is set and no
     * dialog opens.
     */
    public final void requestSaveLocation(DownloadItem item) {
        MainActivity activity=activityRef.get();
        if (activity != null) {
            currentItem=item;
            item.status=1;
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            // removeItem later releases persisted permissions held for an item's targetUri.
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // An empty type falls back to the generic binary type, and an empty name leaves the
            // title to the picker.
            if(!item.targetContentType.equals("")) {
                intent.setType(item.targetContentType);
            }
            else
            {
                intent.setType("application/octet-stream");
            }
            if(!item.targetFileName.equals("")) {
                intent.putExtra(Intent.EXTRA_TITLE, item.targetFileName);
            }
            launcher.launch(intent);
        }
    }

    /**
     * Removes a match by is() from history and saves; unlike removeItem, no persisted uri
     * permission is released.
     */
    public final boolean removeFromHistory(DownloadItem item) {
        try {
            int ndx = indexOfItem(historyItems, item);
            if (ndx >= 0) {
                historyItems.remove(ndx);
                saveToPreferences();
                return true;
            }
        }
        catch(Exception e){
            Log.e("DownloadManager", e.toString());
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Replaces both lists with the JSON written by saveToPreferences. They are cleared before the
     * context check, so with no activity the manager ends up empty. Entries without a uri are
     * skipped, entries sharing a uri are merged with the later one overwriting the earlier, and a
     * parse error empties only the list for that key.
     */
    public final void loadFromPreferences() {
        Context context=null;
        SharedPreferences sharedPref=null;
        try {
            context = activityRef.get();
            pendingItems.clear();
            historyItems.clear();
            if (context==null){
                return;
            }
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            String jsonString = sharedPref.getString("downloadmanager_list", null);
            if (jsonString != null) {
                ArrayList<DownloadItemBase> items;
                Gson gson = new Gson();
                try {
                    // Gson builds plain DownloadItemBase objects, and the static type selects the
                    // base assign, so file, stream, progress and the indeterminate flag keep their
                    // defaults.
                    items = gson.fromJson(jsonString, new DownloadListToken().getType());
                    for (DownloadItemBase item0:items){
                        DownloadItem item=new DownloadItem();
                        if (item0.uri!=null && !item0.uri.equals("")) {
                            item.assign(item0);
                            DownloadItem nextitem = null;
                            for (DownloadItem next : pendingItems) {
                                // next.uri cannot be null here, because only entries with a
                                // non-empty uri are added.
                                if (next.uri.equals(item.uri)) {
                                    nextitem = next;
                                    break;
                                }
                            }
                            if (nextitem == null) {
                                pendingItems.add(item);
                            } else {
                                nextitem.assign(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Drops entries already merged from this string, so a partly decoded list is
                    // never kept.
                    pendingItems = new ArrayList<DownloadItem>();
                }
                if (pendingItems == null) {
                    pendingItems = new ArrayList<DownloadItem>();
                }
            }
            jsonString = sharedPref.getString("downloadmanager_history", null);
            if (jsonString != null) {
                ArrayList<DownloadItemBase> items;
                Gson gson = new Gson();
                try {
                    // Same decoding and merging as for the queue, applied to history.
                    items = gson.fromJson(jsonString, new DownloadHistoryToken().getType());
                    for (DownloadItemBase item0:items){
                        if (item0.uri!=null && !item0.uri.equals("")) {
                            DownloadItem item = new DownloadItem();
                            item.assign(item0);
                            DownloadItem nextitem = null;
                            for (DownloadItem next : historyItems) {
                                if (next.uri.equals(item.uri)) {
                                    nextitem = next;
                                    break;
                                }
                            }
                            if (nextitem == null) {
                                historyItems.add(item);
                            } else {
                                nextitem.assign(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    historyItems = new ArrayList<DownloadItem>();
                }
                if (historyItems == null) {
                    historyItems = new ArrayList<DownloadItem>();
                }
            }
        } catch (Exception e) {
            Log.e("DownloadManager", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Needs a live activity, otherwise returns false. A pending item is simply dropped; a history
     * item with status 4, set by ContentWriteTask after a complete copy, first has each persisted
     * permission matching its targetUri released if the document still exists. The document itself
     * is not deleted. Saves and returns true on removal.
     */
    public final boolean removeItem(DownloadItem item) {
        try {
            Context context = activityRef.get();
            if (context != null) {
                int ndx = indexOfItem(pendingItems, item);
                if (ndx >= 0) {
                    pendingItems.remove(ndx);
                    saveToPreferences();
                    return(true);
                }
                if ((ndx = indexOfItem(historyItems, item)) >= 0) {
                    if (item.status == 4) {
                        Uri uri = Uri.parse(item.targetUri);
                        DocumentFile dlg=DocumentFile.fromSingleUri(context, uri);
                        if (dlg.exists()) {
                            List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();
                            for (UriPermission permission : list) {
                                // Matched as strings against the stored targetUri, and only the
                                // read and write flags this grant holds are passed on release.
                                if (permission.getUri().toString().equals(item.targetUri)) {
                                    int takeFlags = 0;
                                    if (permission.isReadPermission()) {
                                        takeFlags |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
                                    }
                                    if (permission.isWritePermission()) {
                                        takeFlags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                                    }
                                    context.getContentResolver().releasePersistableUriPermission(permission.getUri(), takeFlags);
                                }
                            }
                        }
                    }
                    historyItems.remove(ndx);
                    saveToPreferences();
                    return(true);
                }
            }
        }
        catch(Exception e){
            Log.e("DownloadManager", e.toString());
            e.printStackTrace();

        }
        return(false);
    }
    /**
     * Queues a new item unless the same session and uri is already pending, in which case the new
     * stream is closed and dropped, so stream must then be non-null. The item keeps both file and
     * stream; when nothing is active its save location is requested at once while it stays queued.
     * Nothing is saved to preferences here.
     */
    public final void addDownload(File file, InputStream stream, String sessionId, String uri, String targetFileName, String targetContentType, long length, String sessionDomain, String sessionTitle, String sessionUri) {
        if (indexOfSession(sessionId, uri) < 0) {
            DownloadItem item = new DownloadItem();
            item.file = file;
            item.sessionId = sessionId;
            item.uri = uri;
            item.targetFileName = targetFileName;
            item.targetContentType = targetContentType;
            item.targetUri = null;
            item.sessionTitle = sessionTitle;
            item.sessionDomain = sessionDomain;
            item.sessionUri = sessionUri;
            item.length = length;
            item.inputstream = stream;
            // 0 marks a queued item; requestSaveLocation raises it to 1.
            item.status = 0;
            item.timeRequest = new Date().getTime();
            item.timeStart = 0;
            item.timeFinish = 0;
            pendingItems.add(item);
            if (currentItem == null) {
                requestSaveLocation(item);
            }
        }
        else{
            try {
                stream.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes each list as JSON, or null for an empty list, which SharedPreferences treats as
     * removing the key, so loadFromPreferences then finds nothing. apply() updates memory at once
     * and writes to disk asynchronously. Gson leaves the transient file and stream out; with no
     * activity nothing is written.
     */
    public final void saveToPreferences() {
        try {
            Context context = activityRef.get();
            if (context != null) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                SharedPreferences.Editor ed = sharedPref.edit();
                if (pendingItems.size() > 0) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(pendingItems, new DownloadListSaveToken().getType());
                    ed.putString("downloadmanager_list", jsonString);
                } else {
                    ed.putString("downloadmanager_list", null);
                }
                if (historyItems.size() > 0) {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(historyItems, new DownloadHistorySaveToken().getType());
                    ed.putString("downloadmanager_history", jsonString);
                } else {
                    ed.putString("downloadmanager_history", null);
                }
                ed.apply();
            }
        }
        catch(Exception e){
            Log.e("DownloadManager", e.toString());
            e.printStackTrace();
        }
    }

    @Keep
    public static class DownloadItem extends DownloadItemBase {

        /**
         * Transient keeps it out of the JSON, and the parcel writes only base fields; startNext
         * uses it, with a null stream, to close an item without writing.
         */
        public transient File file = null;
        public int progress = 0;
        /**
         * The source ContentWriteTask copies from; never persisted or parceled, so every restored
         * item has it null, which restoreState relies on to drain the queue.
         */
        public transient InputStream inputstream = null;
        public boolean indeterminated = true;
        public DownloadItem() {
        }
        public DownloadItem(Parcel in) {
            super(in);
        }
        /**
         * Copies the base fields plus stream, progress and the flag, but not file. It is chosen
         * only when the argument's static type is DownloadItem; a DownloadItemBase argument goes
         * to the base version.
         */
        public void assign(DownloadItem item){
            super.assign(item);
            this.inputstream = item.inputstream;
            this.progress = item.progress;
            this.indeterminated = item.indeterminated;
        }

        /**
         * Verifica se houve mudança de estado do objeto
         */
        public boolean changed(DownloadItem item) {
            // Extends the base comparison with the two progress fields; file and stream are not
            // compared.
            if(super.changed(item)){
                return(true);
            }
            if (progress != item.progress) {
                return(true);
            }
            if (indeterminated != item.indeterminated) {
                return(true);
            }
            return(false);
        }
    }
    /**
     * Status values set in this document: 0 when queued, 1 while a save location is requested, 2
     * from addToHistory, markFinished, startNext and restoreState, 3 while copying, 4 after a
     * complete copy, 5 after a failed one.
     */
    @Keep
    public static class DownloadItemBase implements Parcelable {
        @Expose public String sessionId=null;
        @Expose public String uri=null;
        @Expose public String targetUri=null;
        @Expose public String targetFileName=null;
        @Expose public String targetContentType=null;
        @Expose public String sessionTitle=null;
        @Expose public String sessionDomain=null;
        @Expose public String sessionUri=null;
        @Expose public long length=0;
        @Expose public int status=0;
        /**
         * Milliseconds from Date.getTime; timeStart stays 0 until ContentWriteTask begins copying.
         */
        @Expose public long timeRequest;
        @Expose public long timeStart;
        @Expose public long timeFinish;
        @Expose public int userstatus=0;

        public DownloadItemBase() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; adding or moving a field
         * needs the same change in both.
         */
        public DownloadItemBase(Parcel in) {
            sessionId = in.readString();
            uri = in.readString();
            targetUri = in.readString();
            targetFileName = in.readString();
            targetContentType = in.readString();
            sessionTitle = in.readString();
            sessionDomain = in.readString();
            sessionUri = in.readString();
            length = in.readLong();
            status = in.readInt();
            timeRequest = in.readLong();
            timeStart = in.readLong();
            timeFinish = in.readLong();
            userstatus = in.readInt();
        }

        /**
         * Overwrites every persisted field, status and times included, so the receiver takes over
         * the source's identity under is().
         */
        public void assign(DownloadItemBase item){
            this.sessionId        = item.sessionId        ;
            this.uri              = item.uri              ;
            this.targetUri        = item.targetUri        ;
            this.targetFileName   = item.targetFileName   ;
            this.targetContentType= item.targetContentType;
            this.sessionTitle     = item.sessionTitle     ;
            this.sessionDomain    = item.sessionDomain    ;
            this.sessionUri       = item.sessionUri       ;
            this.length           = item.length           ;
            this.status           = item.status           ;
            this.timeRequest      = item.timeRequest      ;
            this.timeStart        = item.timeStart        ;
            this.timeFinish       = item.timeFinish       ;
            this.userstatus=item.userstatus;
        }

        /**
         * Verifica se houve mudança de estado do objeto
         */
        public boolean changed(DownloadItemBase item) {
            // sessionId, uri, targetFileName, targetContentType, sessionDomain and sessionUri are
            // compared with equals on this object and must be non-null; targetUri and sessionTitle
            // may be null on either side.
            if (!sessionId.equals(item.sessionId)) {
                return(true);
            }
            if (!uri.equals(item.uri)) {
                return(true);
            }
            if (!Objects.equals(targetUri, item.targetUri)) {
                return(true);
            }
            if (!targetFileName.equals(item.targetFileName)) {
                return(true);
            }
            if (!targetContentType.equals(item.targetContentType)) {
                return(true);
            }
            if (!Objects.equals(sessionTitle, item.sessionTitle)) {
                return(true);
            }
            if (!sessionDomain.equals(item.sessionDomain)) {
                return(true);
            }
            if (!sessionUri.equals(item.sessionUri)) {
                return(true);
            }
            if (length != item.length) {
                return(true);
            }
            if (status != item.status) {
                return(true);
            }
            if (timeRequest != item.timeRequest) {
                return(true);
            }
            if (timeStart != item.timeStart) {
                return(true);
            }
            if (timeFinish != item.timeFinish) {
                return(true);
            }
            if (userstatus != item.userstatus) {
                return(true);
            }
            return(false);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sessionId);
            dest.writeString(uri);
            dest.writeString(targetUri);
            dest.writeString(targetFileName);
            dest.writeString(targetContentType);
            dest.writeString(sessionTitle);
            dest.writeString(sessionDomain);
            dest.writeString(sessionUri);
            dest.writeLong(length);
            dest.writeInt(status);
            dest.writeLong(timeRequest);
            dest.writeLong(timeStart);
            dest.writeLong(timeFinish);
            dest.writeInt(userstatus);
        }

        @Override
        public String toString() {
            return "DownloadItem{" +
                    "sessionId='" + sessionId + '\'' +
                    ", uri='" + uri + '\'' +
                    ", targetUri='" + targetUri + '\'' +
                    ", targetFileName='" + targetFileName + '\'' +
                    ", targetContentType='" + targetContentType + '\'' +
                    ", sessionTitle='" + sessionTitle + '\'' +
                    ", sessionDomain='" + sessionDomain + '\'' +
                    ", sessionUri='" + sessionUri + '\'' +
                    '}';
        }

        /**
         * Always builds a DownloadItem, so unparceled objects have no file, no stream, progress 0
         * and the indeterminate flag true.
         */
        public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
            @Override
            public DownloadItem createFromParcel(Parcel in) {
                return new DownloadItem(in);
            }

            @Override
            public DownloadItem[] newArray(int size) {
                return new DownloadItem[size];
            }
        };

        /**
         * Compara a visao de usuario do item, se for nulo compara pela sessionid e uri
         */
        public boolean is(DownloadItemBase item) {
            // Same download when session, uri and start time match and the target uris are both
            // null or equal; one null and one set never match. So a copy taken before the save
            // location was recorded, or before ContentWriteTask set timeStart, no longer matches
            // the live item.
            boolean samerec=sessionId.equals(item.sessionId) && uri.equals(item.uri) && timeStart==item.timeStart;
            if (targetUri==null && item.targetUri==null){
                return(samerec);
            }
            if (targetUri!=null && item.targetUri!=null){
                return(samerec && targetUri.equals(item.targetUri));
            }
            return(false);
        }
    }

    /**
     * Copies the item's stream into the document at targetUri when run, reports progress through
     * the reporter and a notification, and leaves the outcome in item.status and timeFinish.
     */
    public static final class ContentWriteTask implements Runnable {
        public final DownloadItem item;
        public final DownloadProgressReporter progressListener;
        public final int notificationId;
        public final Context context;

        /**
         * Construtor
         *
         * @param item             - Item a ser gravado
         * @param notificationId   - Notificacao associada
         * @param listener         - Listener para update download manager
         * @param progressListener - Listener aonde se reportar o progresso
         */
        public ContentWriteTask(AppCompatActivity activity,
                                DownloadItem item,
                                int notificationId,
                                MainActivity.DownloadListener listener,
                                DownloadProgressReporter progressListener) {
            // Only the application context is kept, so the task does not hold the activity while
            // it runs.
            this.context = activity.getApplicationContext();
            this.item = item;
            this.progressListener = progressListener;
            this.notificationId = notificationId;
        }

        @Override
        public void run() {
            // Up to five attempts one second apart, but only an IOException raised before the copy
            // section, such as from opening the output stream, is retried. Errors while copying
            // end with ok false; any other exception fails at once with status 5, and an
            // IOException from closing arrives with retryCount already 0 and goes straight to the
            // failure branch.
            int retryCount = 5;
            while (retryCount > 0) {
                try {
                    DownloadItem item = this.item;
                    // Status 3 is both the running state and the stop signal: the copy loop
                    // continues only while it stays 3.
                    item.status = 3;
                    Uri uri = Uri.parse(item.targetUri);
                    OutputStream stream = this.context.getContentResolver().openOutputStream(uri);
                    int totsz = 0;
                    Log.w("DownloadManager", "run downloading +" + uri.toString());
                    NotificationManager notificationManager = this.context.getSystemService(NotificationManager.class);
                    NotificationCompat.Builder builder = this.buildProgressNotification(notificationManager);
                    builder.setDefaults(0);
                    builder.setVibrate(new long[]{0});
                    builder.setOnlyAlertOnce(true);
                    long lasttime = new Date().getTime();
                    boolean ok;
                    try {
                        item.timeStart = new Date().getTime();
                        byte[] buffer = new byte[16777216];
                        int len = 0;
                        while ((len = item.inputstream.read(buffer)) != -1 && item.status == 3) {
                            totsz += len;
                            stream.write(buffer, 0, len);
                            Date date = new Date();
                            long currenttime = date.getTime();
                            // Progress is reported at most once a second; with a known length the
                            // reporter and the notification bar get the byte count, otherwise only
                            // the reporter is told, marked indeterminate.
                            if (currenttime > lasttime + 1000L) {
                                if (item.length > 0) {
                                    this.progressListener.setProgress(totsz, false);
                                    builder.setProgress((int) item.length, totsz, false);
                                    notificationManager.notify(notificationId, builder.build());
                                    Log.w("DownloadManager", "running downloading:" + totsz);
                                } else {
                                    this.progressListener.setProgress(totsz, true);
                                }
                                lasttime = currenttime;
                            }
                        }
                        ok = true;
                        if (item.length > 0) {
                            // A known length must match exactly: for length 1000, copying 1000
                            // bytes gives true, while a loop stopped at 600 by a status change
                            // gives false. With length 0, reaching the end of the stream counts as
                            // success.
                            ok = (item.length == totsz);
                            Log.w("DownloadManager", "done downloading :" + ok);
                        }
                    } catch (Exception e) {
                        Log.e("DownloadManager", "error downloading:" + e.toString());
                        e.printStackTrace();
                        ok = false;
                    }
                    // From here on a failure is not retried
                    retryCount = 0;
                    stream.close();
                    notificationManager.cancel(notificationId);
                    // A status changed by another caller during the copy, such as 2 from
                    // markFinished, is kept instead of being replaced by 4 or 5.
                    if (item.status == 3) {
                        if (ok) {
                            item.status = 4;
                        } else {
                            item.status = 5;
                        }
                    }
                    item.timeFinish = new Date().getTime();
                    // True here only means the copy section ran; whether the data is complete is
                    // read from item.status.
                    this.progressListener.finish(true);
                    Log.w("DownloadManager", "end downloading finish");
                } catch (IOException e) {
                    Log.e("DownloadManager", "error open retry " + retryCount + " downloading:" + e.toString());
                    e.printStackTrace();
                    retryCount = retryCount - 1;
                    if (retryCount > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                    } else {
                        // Reached after the fifth failed open or after a failed close.
                        DownloadItem item = this.item;
                        item.timeFinish = new Date().getTime();
                        item.status = 5;
                        this.progressListener.finish(false);
                    }
                } catch (Exception e) {
                    Log.e("DownloadManager", "error open downloading:" + e.toString());
                    e.printStackTrace();
                    DownloadItem item = this.item;
                    item.timeFinish = new Date().getTime();
                    item.status = 5;
                    this.progressListener.finish(false);
                    retryCount = 0;
                }
            }
        }

        /**
         * Constroi a notificacao inicial do progresso do download
         */
        public final NotificationCompat.Builder buildProgressNotification(NotificationManager notificationManager) {
            // Posts an indeterminate bar straight away whether or not the length is known, and
            // returns the builder so run() updates the same notification id. Tapping it opens
            // MainActivity; from Android 12 a PendingIntent needs an explicit mutability flag,
            // hence FLAG_MUTABLE there.
            Intent main_intent = new Intent(this.context, MainActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(this.context, 0, main_intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context, "SecureBrowserDownload");
            mBuilder.setSmallIcon(R.drawable.download_icon_fill);
            mBuilder.setContentTitle(this.context.getResources().getString(R.string.download_progress));
            mBuilder.setContentText(item.sessionDomain);
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            mBuilder.setContentIntent(pIntent);
            mBuilder.setCategory("service");
            if (item.length > 0) {
                mBuilder.setProgress((int) item.length, 0, true);
            } else {
                mBuilder.setProgress(0, 0, true);
            }
            notificationManager.notify(notificationId, mBuilder.build());
            return (mBuilder);
        }
    }
    /**
     * Copies a buffered stream into a temporary file in the app cache, then hands its path to the
     * handler's openFile, or calls failed().
     */
    public static final class StreamDownloadTask implements Runnable {

        public final DownloadHandler listener;
        public final String fileName;
        public final long totalLength;
        public final Context appContext;
        public final java.io.BufferedInputStream input;

        public StreamDownloadTask(Context context,
                                  java.io.BufferedInputStream input,
                                  String fileName,
                                  long totalLength,
                                  DownloadHandler listener) {
            this.appContext = context.getApplicationContext();
            this.input = input;
            this.listener = listener;
            this.fileName = fileName;
            this.totalLength = totalLength;
            Log.w("DownloadManager", "Start downloading +"+fileName);
        }

        @Override
        public void run() {
            DownloadHandler owner=this.listener;
            String filename2=this.fileName;
            try {
                Log.w("DownloadManager", "run downloading +"+filename2);
                int total = 0;
                byte[] buf = new byte[16777216];
                int c;
                File dir = this.appContext.getCacheDir();
                // The whole name is the prefix and the part from its last dot the suffix:
                // report.pdf gives report.pdf, a random number and .pdf. A name without a dot
                // makes substring(-1) throw, and createTempFile rejects prefixes under three
                // characters; both reach failed() through the outer catch.
                File file = File.createTempFile(filename2, filename2.substring(filename2.lastIndexOf(".")), dir);
                java.io.FileOutputStream fileStream = new java.io.FileOutputStream(file);
                long lasttime = new Date().getTime();
                long milis;
                boolean done = false;
                try {
                    // Reports zero first; later updates come only when the total length is known,
                    // at most once a second.
                    owner.updateProgress((int) totalLength, total);
                    while ((c = input.read(buf)) != -1) {
                        total += c;
                        fileStream.write(buf, 0, c);
                        if (totalLength>0) {
                            Date date = new Date();
                            milis = date.getTime();
                            if (milis > lasttime + 1000) {
                                lasttime = milis;
                                owner.updateProgress((int) totalLength, total);
                            }
                            Log.w("DownloadManager", "continue downloading +"+filename2+":"+total);
                        }
                    }
                    // A read error leaves done false, so failed() is called and the partly written
                    // file stays in the cache.
                    done=true;
                    Log.w("DownloadManager", "done downloading +"+filename2+":"+total);
                } catch (Exception e) {
                    Log.e("DownloadManager", "Start downloading +" + e.toString());
                    e.printStackTrace();
                }
                fileStream.close();
                if (done) {
                    owner.openFile(file.getAbsolutePath());
                    Log.w("DownloadManager", "done downloading +"+filename2);
                } else {
                    owner.failed();
                    Log.w("DownloadManager", "error downloading +"+filename2);
                }
            } catch (Exception e) {
                Log.e("DownloadManager", "Start downloading +" + filename2);
                e.printStackTrace();
                owner.failed();
            }
        }
    }

    /**
     * Fetches an image from a data: uri or a URL into a cache file and passes it to the handler's
     * uploadFile; failures are reported to the handler's owner as showProgress(100, false), except
     * an IOException while writing the data: image, which is only printed.
     */
    public static final class UrlDownloadTask implements Runnable {
        public final ImageUploadHandler listener;
        public final String url;
        public final Context context;

        /**
         * Construtor
         *
         * @param context - Contexto
         * @param url - url
         * @param listener - Listener
         */
        public UrlDownloadTask(Context context,
                               String url,
                               ImageUploadHandler listener) {
            this.context = context;
            this.url = url;
            this.listener = listener;
        }


        @Override
        public void run() {
            MainActivity owner=this.listener.owner;
            HttpURLConnection connection=null;
            try {
                    // For data:image/png;base64,AAAA the comma is at index 21, path becomes
                    // data:image/png;base6 because the character before the comma is dropped too,
                    // and the type runs from index 5 to the first semicolon: image/png. A header
                    // without a semicolon makes substring throw into the outer catch.
                    if(url.startsWith("data:")) {
                        int idx=url.indexOf(",");
                        String path=url.substring( 0,idx-1);
                        String data=url.substring(idx+1);
                        String contentType=path.substring(5,path.indexOf(";"));
                        // The payload is decoded as base64 whatever the header says.
                        byte[] binaryData = Base64.decode(data, Base64.DEFAULT);
                        String filename ="download."+ (contentType != null && !contentType.isEmpty() ? MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType) : null);
                        // Data that is not a decodable image gives a null bitmap; compress then
                        // throws outside the IOException catch and reaches the outer handler.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                        File file= File.createTempFile( "prefix", ".extension", context.getCacheDir());
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            // JPEG is re-encoded at quality 100; every other type is re-encoded as
                            // PNG, and the reported type and name change to match.
                            if (contentType.equals("image/jpeg")) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            } else {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                contentType = "image/png";
                                filename = "download." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
                            }
                            listener.uploadFile(file, filename, contentType, file.length());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        URL url = new URL(this.url);
                        connection = (HttpURLConnection) url.openConnection();
                        try {
                            String disposition = null;
                            String filename = "";
                            // Any response other than 200 is reported through showProgress(100,
                            // false) without reading the body.
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                disposition = connection.getHeaderField("Content-Disposition");
                                String contentType = connection.getContentType();
                                if (disposition != null) {
                                    // Expects a quoted name running to the end of the header: for
                                    // attachment; filename="a.pdf" the start skips filename= and
                                    // the opening quote and the closing quote is dropped, giving
                                    // a.pdf. A header without filename=, or one starting with it,
                                    // leaves the name empty.
                                    int index = disposition.indexOf("filename=");
                                    if (index > 0) {
                                        filename = disposition.substring(index + 10,
                                                disposition.length() - 1);
                                    }
                                } else {
                                    // Without the header the name is everything after the last
                                    // slash of the URL, query string included.
                                    filename = this.url.substring(this.url.lastIndexOf("/") + 1,
                                            this.url.length());
                                }
                                InputStream inputStream = connection.getInputStream();
                                File file = File.createTempFile("prefix", ".extension", this.context.getCacheDir());
                                FileOutputStream outputStream = new FileOutputStream(file);
                                int bytesRead = -1;
                                byte[] buffer = new byte[4096];
                                while ((bytesRead = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                                outputStream.close();
                                inputStream.close();
                                listener.uploadFile(file, filename, contentType, file.length());
                            } else {
                                owner.showProgress(100, false);
                            }
                            
                        }
                        finally {
                            // Runs after the success path, the non-200 path, and any exception
                            // before it reaches the outer catch.
                            connection.disconnect();
                        }
                    }
            } catch (Exception e) {
                // Covers malformed URLs, connection and read errors, and data: parsing failures.
                owner.showProgress(100, false);
            }
        }
    }
}

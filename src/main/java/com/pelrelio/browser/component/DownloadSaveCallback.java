/*
 * Handles the result of the activity launched to pick where the manager's current download is
 * saved. A cancelled or empty result marks the item stopped, removes it from the pending list,
 * saves the manager's state and starts the next download. A chosen location is stored as the
 * item's target URI, and a ContentWriteTask is scheduled with a DownloadProgressReporter to write
 * the content there, after which the activity's UI update runnable is reposted.
 */
package com.pelrelio.browser.component;


import android.database.Cursor;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.pelrelio.browser.MainActivity;

import java.lang.ref.Reference;
import java.util.concurrent.TimeUnit;

public final class DownloadSaveCallback
    implements ActivityResultCallback {
    public final DownloadManager manager;

    public DownloadSaveCallback( DownloadManager downloadManager) {
        manager = downloadManager;
    }

    @Override
    public final void onActivityResult( Object result) {
        ActivityResult activityResult = (ActivityResult)result;
        try {
            // -1 is Activity.RESULT_OK; any other code, or no returned Intent, counts as the save
            // being declined.
            if (activityResult.getResultCode() != -1 || activityResult.getData() == null) {
                manager.currentItem.status = 2;
                if (manager.listener != null) {
                    manager.listener.onDownloadStopped(manager.currentItem);
                }
                // Items with a file are only dropped; items with no file are also kept in history.
                if (manager.currentItem.file != null) {
                    manager.pendingItems.remove(manager.currentItem);
                }
                else {
                    manager.pendingItems.remove(manager.currentItem);
                    manager.historyItems.add(manager.currentItem);
                }
                // The lists are persisted before the next queued download starts.
                manager.saveToPreferences();
                manager.startNext();
                
                return;
            }
            Uri uri = activityResult.getData().getData();
            Reference<MainActivity> activityRef = manager.activityRef;
            MainActivity activity = activityRef.get();
            // With the activity gone the query is skipped, but the target URI is still stored and
            // execute is still called, which itself does nothing without the activity.
            if (activity != null) {
                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            cursor.getString(cursor.getColumnIndex("_display_name"));
                        }
                    }
                    catch (Throwable t) {
                        // Closing here covers the throwing path, while the check below closes it
                        // on the normal path, so the cursor is closed once either way.
                        cursor.close();
                        throw t;
                    }
                }
                if ( cursor != null) {
                    cursor.close();
                }
            }
            manager.currentItem.targetUri = uri.toString();
            execute(manager.currentItem, activityRef);
            // With no listener there is no activity to refresh, so the write is scheduled but no
            // UI update is posted.
            if (manager.listener == null) {
                return;
            }
            MainActivity activity2 = manager.listener.activity;
            try {
                activity2.handler.removeCallbacks(activity2.updateRunnable);
                activity2.handler.post(activity2.updateRunnable);
            } catch (Exception e) {
                // ignored
            }
            return;
        }
        catch ( Exception e) {
            // Failures are only recovered when a listener exists; otherwise the item stays in the
            // pending list and the next download is not started.
            if (manager.listener != null) {
                manager.listener.onDownloadStopped(manager.currentItem);
                manager.pendingItems.remove(manager.currentItem);
                manager.saveToPreferences();
                manager.startNext();
            }
        }
    }
  
    /**
     * Schedules writing the download to the chosen target
     * @param currentItem
     * @param activityRef
     */
	private void execute(DownloadManager.DownloadItem currentItem, Reference<MainActivity> activityRef) {
		 MainActivity activity = (MainActivity)activityRef.get();
         // Nothing is scheduled once the activity is collected, so the item stays pending.
         if (activity != null) {
             DownloadManager downloadManager1 = manager;
             // The request code is decremented before each write, so every task gets a code one
             // below the previous one, e.g. 5 becomes 4.
             manager.requestCode = (downloadManager1.requestCode - 1);
             DownloadManager.ContentWriteTask contentWriteTask = new DownloadManager.ContentWriteTask(activity, currentItem, manager.requestCode, manager.listener, new DownloadProgressReporter(manager, currentItem));
             // The task runs after 1 ms on the manager's shared scheduler rather than inside this
             // result callback.
             DownloadManager.scheduler.schedule(contentWriteTask, 1L, TimeUnit.MILLISECONDS);
         }
	}
}

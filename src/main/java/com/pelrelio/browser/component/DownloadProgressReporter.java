/*
 * Updates one download item's progress and completes it within its DownloadManager. setProgress
 * stores a value or an indeterminate flag on the item, then reposts the listener activity's update
 * runnable so the UI shows it. finish takes the item out of the pending list (adding it to history
 * when it has no file), notifies the listener, closes the item's stream and starts the next
 * download.
 */
package com.pelrelio.browser.component;

import android.util.Log;

import com.pelrelio.browser.MainActivity;

public final class DownloadProgressReporter  {
    public final DownloadManager manager;
    public final DownloadManager.DownloadItem item;
    public DownloadProgressReporter( DownloadManager downloadmanager,  DownloadManager.DownloadItem item1 ) {
        manager = downloadmanager;
        item = item1;
    }

    public final void setProgress( int value, boolean flag) {
        MainActivity mainActivity;
        try {
            // flag true means the size is unknown: progress is reset to 0 and the item marked
            // indeterminate; otherwise value is kept as given, e.g. setProgress(40, false) leaves
            // progress 40.
            if (!flag) {
                item.indeterminated = false;
                item.progress = value;
            }
            else {
                item.indeterminated = true;
                item.progress = 0;
            }
            // A missing listener or activity throws here and is logged, and the method returns
            // before touching the handler; the item fields set above stay updated.
            mainActivity = manager.listener.activity;
        }
        catch (Exception exception) {
            Log.e("DownloadManager", exception.toString());
            exception.printStackTrace();
            return;
        }
        try {
            // Removing any queued run before posting keeps at most one pending refresh, so rapid
            // progress calls collapse into one UI update.
            mainActivity.handler.removeCallbacks(mainActivity.updateRunnable);
            mainActivity.handler.post(mainActivity.updateRunnable);
        }
        catch (Exception exception) {
            // ignored
        }
    }

    public final void finish( boolean flag) {
        if (item.file == null) {
            manager.historyItems.add(item);
        }
        manager.pendingItems.remove(item);
        try {
            manager.listener.onDownloadFinished( item);
        }
        catch (Exception exception) {
            Log.e("DownloadManager", exception.toString());
            exception.printStackTrace();
        }
        
        try {
            if (item.inputstream != null) {
               item.inputstream.close();
            }
        }
        catch (Exception exception) {
            Log.e("DownloadManager", exception.toString());
            exception.printStackTrace();
        }
        // Called last, so the next download starts only after this item has left the pending list
        // and its stream is closed.
        manager.startNext();
    }
}

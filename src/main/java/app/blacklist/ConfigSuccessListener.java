/*
 * Receives the listing of storage items as a ListResult and posts a DelayedPostTask of kind 12,
 * with the SyncManager and filter preferences, to SyncManager's sync thread after making sure that
 * thread exists. If posting throws, it calls startExtension on the status listener if one is set.
 */
package app.blacklist;

import app.browser.callbacks.DelayedPostTask;
import app.filter.FilterPreferences;

import com.pelrelio.browser.ExtensionStarter;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.ListResult;

public final class ConfigSuccessListener implements OnSuccessListener {
    public final FilterPreferences prefs;
    public final SyncManager owner;

    public ConfigSuccessListener(SyncManager syncManager, FilterPreferences filterPreferences) {
        this.owner = syncManager;
        this.prefs = filterPreferences;
    }

    @Override
    public final void onSuccess(Object obj) {
        FilterPreferences prefs = this.prefs;
        ListResult result = (ListResult) obj;
        SyncManager syncManager = this.owner;
        try {
            SyncManager.ensureThreads();
            SyncManager.syncHandler.post(new DelayedPostTask(syncManager, result, prefs, 12));
        } catch (Exception e) {
            ExtensionStarter statusListener = SyncManager.statusListener;
            if (statusListener != null) {
                statusListener.startExtension();
            }
        }
    }
}

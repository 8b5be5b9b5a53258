/*
 * Runs one of two jobs, chosen by the constructor. The two-argument constructor selects a storage
 * wipe: all runtime storage data is cleared, then the data for the tab manager's session context,
 * and then MainActivity is told. The one-argument constructor selects a filter-change report: it
 * sends the Midess session's last event time through its config service when that time has not
 * been sent yet. Exceptions in either job are swallowed.
 */
package app.browser.favicon;

import android.util.Log;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.geckobrowser.gecko.DnsSecureToggle;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.MidessExtension;
import com.pelrelio.geckobrowser.gecko.MidessSession;

import org.mozilla.geckoview.StorageController;

public final class StorageResetTask implements Runnable {

    public final DnsSecureToggle owner;
    public final int mode;


    public StorageResetTask(DnsSecureToggle owner) {
        this.owner = owner;
        this.mode = 1;
    }

    /**
     * Always selects mode 0, whatever the boolean.
     */
    public StorageResetTask(DnsSecureToggle storage, boolean clearStorage) {
        this.owner = storage;
        this.mode = 0;
    }

    @Override
    public final void run() {

        switch (mode) {
            case 0: {
                GeckoTabManager geckoTabManager = owner.tab;

                try {
                    GeckoTabManager.runtime.getStorageController().clearData(StorageController.ClearFlags.ALL);
                    GeckoTabManager.runtime.getStorageController().clearDataForSessionContext(geckoTabManager.contextId);
                    // MainActivity is told about the wipe only when a browser delegate exists. A
                    // failure there is logged, not rethrown.
                    if (geckoTabManager.browserDelegate != null) {
                        try {
                            MainActivity.instance.onBrowsingDataCleared();
                        } catch (Exception e) {
                            Log.e("Main",e.toString());
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                try {
                    MidessExtension extension = owner.tab.extension;
                    MainActivity activity = owner.tab.browserDelegate.activity;
                    // The report runs only when filter sync is enabled and the static isMidess
                    // flag is set.
                    if (activity.filterSyncEnabled && MainActivity.isMidess) {
                        MidessSession session = MidessSession.getInstance(activity);
                        // Without a config service or extension, lastUpdateTime is set to ~0, that
                        // is -1.
                        if (session != null && session.configService != null && extension != null) {
                            final long lastEventTime = session.lastEventTime;
                            // Sends only a new event time, and records it as sent only when
                            // sendFilterChanged returns true, so a failed send is retried on the
                            // next run.
                            if (lastEventTime != session.lastUpdateTime)
                                if (session.configService.sendFilterChanged("LAUNCHER_KEY_PLACEHOLDER", lastEventTime))
                                    session.lastUpdateTime = lastEventTime;
                        } else session.lastUpdateTime = ~0;
                    }
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }
}

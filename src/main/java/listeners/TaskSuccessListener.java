package listeners;

import app.blacklist.BlacklistCategory;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageMetadata;

/**
 * Success listener for storage tasks; kind picks what the result is used for.
 */
public final class TaskSuccessListener implements OnSuccessListener {
    public final int kind;
    public final Object target;

    public TaskSuccessListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSuccess(Object obj) {
        // Only kind 4 acts; every other kind ignores the result.
        switch (this.kind) {
            case 4: {
                // The metadata of a category's stored list: a list updated since the stored
                // timestamp is downloaded, an unchanged one counts as done.
                BlacklistCategory blacklistCategory = (BlacklistCategory) this.target;
                // Both casts run outside the try, so a wrong target or result type throws to the
                // caller.
                StorageMetadata metadata = (StorageMetadata) obj;
                try {
                    // Cleared first, so the category no longer reads as fetching even when a later
                    // step throws.
                    blacklistCategory.fetching = false;
                    long updated = metadata.getUpdatedTimeMillis();
                    // Any difference counts, not only a newer time, so a stored time moving
                    // backwards also downloads.
                    if (updated != blacklistCategory.timestamp) {
                        blacklistCategory.lastRun = updated;
                        BlacklistCategory.urlHandler.post(blacklistCategory.downloadRunnable);
                    } else {
                        blacklistCategory.failureCallback.onComplete();
                    }
                } catch (Exception e) {
                }
                break;
            }
            default:
                break;
        }
    }
}

/*
 * Handles a failed Storage stream download for one category. It clears the category's downloading
 * flag so downloadRunnable can run again, calls the failure callback and closes the cache file
 * stream, ignoring any exception from these steps.
 */
package app.blacklist;

import com.google.android.gms.tasks.OnFailureListener;

import java.io.FileOutputStream;

public final class DownloadFailureListener implements OnFailureListener {
    public final BlacklistCategory owner;
    public final FileOutputStream stream;

    public DownloadFailureListener(BlacklistCategory blacklistCategory, FileOutputStream fileOutputStream) {
        this.owner = blacklistCategory;
        this.stream = fileOutputStream;
    }

    @Override
    public void onFailure(Exception exc) {
        FileOutputStream fileStream;
        BlacklistCategory blacklistCategory = owner;
        fileStream = stream;
        try {
            // The flag is cleared before the callback runs.
            blacklistCategory.downloading = false;
            blacklistCategory.failureCallback.onDownloadFailed();
            fileStream.close();
        } catch (Exception unused) {
        }
    }
}

/*
 * Routes a failed task by kind. Kind 0 treats the target as a BlacklistCategory: it clears
 * fetching, sets disabled so schedule skips the category, and calls the failure callback. Any
 * other kind passes the exception to the target as a TaskCompletionSource.
 */
package app.blacklist;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskFailureListener implements OnFailureListener {
    public final int kind;
    public final Object target;

    public TaskFailureListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFailure(Exception e) {
        switch (this.kind) {
            case 0:
                Object obj = this.target;
                BlacklistCategory blacklistCategory = (BlacklistCategory) obj;
                try {
                    blacklistCategory.fetching = false;
                    blacklistCategory.disabled = true;
                    SyncManager.SyncCallback syncCallback = blacklistCategory.failureCallback;
                    syncCallback.onDownloadFailed();
                } catch (Exception e2) {
                }
                break;
            default:
                ((TaskCompletionSource) this.target).setException(e);
                break;
        }
    }
}

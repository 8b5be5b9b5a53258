/*
 * Accepts a finished stream download result and does nothing with it.
 */
package app.blacklist;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StreamDownloadTask;

final public class NoOpSuccessListener implements OnSuccessListener {
    @Override
    public void onSuccess(Object obj) {
        StreamDownloadTask.TaskSnapshot result = (StreamDownloadTask.TaskSnapshot) obj;
    }
}

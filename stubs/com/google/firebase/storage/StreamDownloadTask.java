// Stand-in replacement for Firebase Cloud Storage's StreamDownloadTask (firebase-storage is not served here): opens
// the file behind a StorageReference and hands the stream to a StreamProcessor on the storage thread; the result
// (success or failure) is delivered through a play-services Task.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

public class StreamDownloadTask {

    public interface StreamProcessor {
        void doInBackground(TaskSnapshot state, InputStream stream) throws IOException;
    }

    public class TaskSnapshot {
        private final long totalByteCount;

        TaskSnapshot(long totalByteCount) {
            this.totalByteCount = totalByteCount;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private final StorageReference reference;
    private final StreamProcessor processor;
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();

    StreamDownloadTask(StorageReference reference, StreamProcessor processor) {
        this.reference = reference;
        this.processor = processor;
    }

    void start(Executor executor) {
        executor.execute(() -> {
            File file;
            try {
                file = reference.file();
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            if (!file.isFile()) {
                // Unlike Firebase, which fails with a StorageException (ERROR_OBJECT_NOT_FOUND), a
                // missing object fails here with FileNotFoundException.
                source.setException(new FileNotFoundException("Object does not exist at location: " + reference.getPath()));
                return;
            }
            try (InputStream in = new FileInputStream(file)) {
                TaskSnapshot snapshot = new TaskSnapshot(file.length());
                processor.doInBackground(snapshot, in);
                source.setResult(snapshot);
            } catch (Exception e) {
                source.trySetException(e);
            }
        });
    }

    public StreamDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public StreamDownloadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }
}

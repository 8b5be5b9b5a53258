// Stand-in replacement for Firebase Cloud Storage's StorageReference (firebase-storage is not served here): a path
// below the folder named by -Dstorage.root; listing, metadata and reading work on the files there.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Appends a relative path; slashes at either end and doubled slashes are dropped. */
    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return new StorageReference(storage, sb.toString());
    }

    /** The full path of the object, starting with "/". */
    public String getPath() {
        return "/" + path;
    }

    File file() {
        return path.isEmpty() ? storage.root() : new File(storage.root(), path);
    }

    /** Metadata of the stored object; fails when no such object (file) exists. */
    public Task<StorageMetadata> getMetadata() {
        return Tasks.call(storage.executor, () -> {
            File file = file();
            if (!file.isFile()) {
                // A missing object fails with FileNotFoundException here, unlike Firebase, which
                // fails with a StorageException of code ERROR_OBJECT_NOT_FOUND.
                throw new FileNotFoundException("Object does not exist at location: " + getPath());
            }
            return new StorageMetadata(file.lastModified());
        });
    }

    /** The objects (files) directly below this reference. */
    public Task<ListResult> listAll() {
        return Tasks.call(storage.executor, () -> {
            File dir = file();
            List<StorageReference> items = new ArrayList<>();
            File[] children = dir.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    if (child.isFile()) {
                        items.add(child(child.getName()));
                    }
                }
            }
            return new ListResult(items);
        });
    }

    /** Streams the object's bytes to the processor on the storage thread. */
    public StreamDownloadTask getStream(StreamDownloadTask.StreamProcessor processor) {
        StreamDownloadTask task = new StreamDownloadTask(this, processor);
        task.start(storage.executor);
        return task;
    }
}

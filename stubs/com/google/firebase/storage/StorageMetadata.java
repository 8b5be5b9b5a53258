// Stand-in replacement for Firebase Cloud Storage's StorageMetadata (firebase-storage is not served here): the
// modification time of the file behind a StorageReference (updated time = file mtime).
package com.google.firebase.storage;

public class StorageMetadata {
    private final long updatedTimeMillis;

    StorageMetadata(long updatedTimeMillis) {
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }
}

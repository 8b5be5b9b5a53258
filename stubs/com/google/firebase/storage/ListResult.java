// Stand-in replacement for Firebase Cloud Storage's ListResult (firebase-storage is not served here): the files
// directly below a listed folder.
package com.google.firebase.storage;

import java.util.List;

public final class ListResult {
    private final List<StorageReference> items;

    ListResult(List<StorageReference> items) {
        this.items = items;
    }

    public List<StorageReference> getItems() {
        return items;
    }
}

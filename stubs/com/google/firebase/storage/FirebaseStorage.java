// Stand-in replacement for Firebase Cloud Storage (com.google.firebase:firebase-storage, not served here, and a
// server): objects are the files under the folder named by the system property "storage.root"
// (e.g. -Dstorage.root=/path; object "bl/ads" is the file /path/bl/ads). Only the members the app calls.
package com.google.firebase.storage;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    /** Storage work (listing, metadata, reading) runs here; results reach listeners through Tasks. */
    final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "FirebaseStorageStandIn");
        t.setDaemon(true);
        return t;
    });

    private FirebaseStorage() {
    }

    /**
     * Unlike Firebase, this stub's getInstance needs no initialized FirebaseApp.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The folder holding the objects; the property is read on every use. */
    File root() {
        String path = System.getProperty("storage.root");
        if (path == null || path.isEmpty()) {
            throw new IllegalStateException("storage.root is not set");
        }
        return new File(path);
    }
}

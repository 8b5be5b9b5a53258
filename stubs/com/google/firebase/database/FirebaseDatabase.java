// Stand-in replacement for the Firebase Realtime Database client (com.google.firebase:firebase-database, not served
// here, and a server): the database is the JSON file named by the system property "database.file"
// (e.g. -Ddatabase.file=/path/db.json). Reads parse that file; value listeners get the current value and are told
// again whenever the value at their path changes in the file. Events are delivered on the main thread, as the real
// client does. Only the members the app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** How often the watcher looks at the file's modification time. */
    static final long POLL_MS = 500L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Persistent value listeners, each with its path and the value last delivered to it. */
    private final List<Registration> registrations = new ArrayList<>();
    private Thread watcher;
    /** Set when a changed file could not be read, so the watcher looks again at its next turn. */
    private volatile boolean retry;

    private File cachedFile;
    private long cachedModified = -1L;
    private long cachedLength = -1L;
    private JsonElement cachedRoot;

    private FirebaseDatabase() {
    }

    /**
     * Unlike Firebase, whose getInstance throws IllegalStateException when no FirebaseApp was
     * initialized, this stub needs no FirebaseApp.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** The whole database as parsed from the file; re-read only when the file changed. */
    synchronized JsonElement readRoot() throws Exception {
        String name = System.getProperty("database.file");
        if (name == null || name.isEmpty()) {
            throw new IllegalStateException("database.file is not set");
        }
        File file = new File(name);
        long modified = file.lastModified();
        long length = file.length();
        if (!file.equals(cachedFile) || modified != cachedModified || length != cachedLength || cachedRoot == null) {
            JsonElement root;
            try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(reader);
            }
            cachedRoot = root == null ? JsonNull.INSTANCE : root;
            cachedFile = file;
            cachedModified = modified;
            cachedLength = length;
        }
        return cachedRoot;
    }

    /** The node at path (segments split by '/'), or null when nothing is stored there. */
    JsonElement nodeAt(String path) throws Exception {
        return DataSnapshot.descend(readRoot(), path);
    }

    void addValueListener(DatabaseReference ref, ValueEventListener listener) {
        Registration registration = new Registration(ref, listener);
        synchronized (this) {
            registrations.add(registration);
            if (watcher == null) {
                watcher = new Thread(this::watch, "FirebaseDatabaseStandIn");
                watcher.setDaemon(true);
                watcher.start();
            }
        }
        mainHandler.post(() -> deliver(registration, true));
    }

    void addSingleValueListener(DatabaseReference ref, ValueEventListener listener) {
        mainHandler.post(() -> {
            JsonElement node;
            try {
                node = nodeAt(ref.path);
            } catch (Exception e) {
                listener.onCancelled(DatabaseError.fromException(e));
                return;
            }
            listener.onDataChange(new DataSnapshot(ref, node));
        });
    }

    synchronized void removeValueListener(DatabaseReference ref, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.ref.path.equals(ref.path)) {
                registrations.remove(i);
            }
        }
    }

    /** Runs on the main thread: tells one listener the value at its path if it changed (or always, first). */
    private void deliver(Registration registration, boolean first) {
        synchronized (this) {
            if (!registrations.contains(registration)) {
                return;
            }
        }
        JsonElement node;
        try {
            node = nodeAt(registration.ref.path);
        } catch (Exception e) {
            // A file caught half-written is read again at its next change.
            if (!first) {
                retry = true;
                return;
            }
            // As with the real client, a cancelled listener is removed.
            synchronized (this) {
                registrations.remove(registration);
            }
            registration.listener.onCancelled(DatabaseError.fromException(e));
            return;
        }
        JsonElement normalized = DataSnapshot.exists(node) ? node : null;
        // A listener whose first value is still on its way is told by that first delivery.
        if (!first && !registration.delivered) {
            return;
        }
        if (!first && (normalized == null ? registration.last == null : normalized.equals(registration.last))) {
            return;
        }
        registration.last = normalized;
        registration.delivered = true;
        registration.listener.onDataChange(new DataSnapshot(registration.ref, node));
    }

    /** Watcher thread: when the file's time or size changes, re-checks every persistent listener. */
    private void watch() {
        long lastModified = -2L;
        long lastLength = -2L;
        while (true) {
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
            String name = System.getProperty("database.file");
            File file = name == null ? null : new File(name);
            long modified = file == null ? -1L : file.lastModified();
            long length = file == null ? -1L : file.length();
            List<Registration> current;
            synchronized (this) {
                current = new ArrayList<>(registrations);
            }
            boolean changed = modified != lastModified || length != lastLength || retry;
            retry = false;
            lastModified = modified;
            lastLength = length;
            if (changed) {
                for (Registration r : current) {
                    mainHandler.post(() -> deliver(r, false));
                }
            }
        }
    }

    static final class Registration {
        final DatabaseReference ref;
        final ValueEventListener listener;
        JsonElement last;
        boolean delivered;

        Registration(DatabaseReference ref, ValueEventListener listener) {
            this.ref = ref;
            this.listener = listener;
        }
    }
}

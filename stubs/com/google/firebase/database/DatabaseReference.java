// Stand-in replacement for the Firebase Realtime Database's DatabaseReference (firebase-database is not served
// here): a path in the JSON file named by -Ddatabase.file, with value listeners on it.
package com.google.firebase.database;

public class DatabaseReference {
    final FirebaseDatabase database;
    /** Segments joined by '/', without leading or trailing slash; "" is the root. */
    final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Unlike Firebase, which throws DatabaseException on '.', '#', '$', '[' or ']', this stub
     * accepts any segment.
     */
    public DatabaseReference child(String pathString) {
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
        return new DatabaseReference(database, sb.toString());
    }

    /** The last path segment; null for the root. */
    public String getKey() {
        if (path.isEmpty()) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** Delivers the current value, then every change of it, until removed or cancelled. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(this, listener);
        return listener;
    }

    /** Delivers the current value once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addSingleValueListener(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeValueListener(this, listener);
    }
}

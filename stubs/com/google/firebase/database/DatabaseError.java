// Stand-in replacement for the Firebase Realtime Database's DatabaseError (firebase-database is not served here):
// why the replacement could not read the database file.
package com.google.firebase.database;

public class DatabaseError {
    /** The real client's code for an error it cannot classify. */
    public static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    static DatabaseError fromException(Exception e) {
        return new DatabaseError(UNKNOWN_ERROR, String.valueOf(e.getMessage()));
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

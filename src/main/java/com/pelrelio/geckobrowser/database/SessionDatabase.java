/*
 * Abstract Room database whose only DAO accessor returns the session DAO, plus a public static
 * instance slot.
 */
package com.pelrelio.geckobrowser.database;

import androidx.room.RoomDatabase;

public abstract class SessionDatabase extends RoomDatabase {
    public static SessionDatabase instance;

    public abstract SessionDao sessionDao();
}

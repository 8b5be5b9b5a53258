package com.pelrelio.geckobrowser.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The statements of the sessions DAO: kind 0 inserts (or replaces) a tab row, the other kinds
 * delete the row of one namespace and tab id.
 */
public final class SessionStatement extends EntityInsertionAdapter<TabEntry> {
    public final int kind;

    public SessionStatement(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        switch (kind) {
            case 0:
                return "INSERT OR REPLACE INTO `sessions` (`namespace`,`id`,`data`,`parentid`) VALUES (?,?,?,?)";
            default:
                return "DELETE FROM sessions WHERE namespace = ? AND id = ?";
        }
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, TabEntry entry) {
        if (entry.namespace == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entry.namespace);
        }
        statement.bindLong(2, entry.key);
        if (entry.url == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entry.url);
        }
        statement.bindLong(4, entry.tabId);
    }
}

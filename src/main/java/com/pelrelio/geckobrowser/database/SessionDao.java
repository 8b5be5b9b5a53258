package com.pelrelio.geckobrowser.database;

import java.util.List;

/**
 * Access to the "sessions" table; SessionStore is its implementation.
 */
public interface SessionDao {
    void insertTabs(TabEntry... tabs);

    List<TabEntry> getAllSessions();

    /** Runs the keyed statement: data binds the namespace, id the tab id. */
    int updateSession(int id, String data);
}

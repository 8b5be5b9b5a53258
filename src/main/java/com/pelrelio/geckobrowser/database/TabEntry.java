package com.pelrelio.geckobrowser.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * One saved tab: a row of the "sessions" table, keyed by namespace and tab id. data holds the
 * serialised session state, parentid the tab's load flags.
 */
@Entity(tableName = "sessions", primaryKeys = {"namespace", "id"})
public final class TabEntry {
    @NonNull
    @ColumnInfo(name = "namespace")
    public String namespace;

    @ColumnInfo(name = "id")
    public int key;

    @ColumnInfo(name = "data")
    public String url;

    @ColumnInfo(name = "parentid")
    public int tabId;

    public TabEntry(String namespace, int key, int tabId, String url) {
        this.namespace = namespace;
        this.key = key;
        this.tabId = tabId;
        this.url = url;
    }
}

package com.pelrelio.geckobrowser.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import kotlin.collections.MapsKt;
import kotlin.collections.builders.MapBuilder;
import kotlin.collections.builders.SetBuilder;
import kotlin.io.CloseableKt;

import app.sessions.SessionStore;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SessionDatabase_Impl extends SessionDatabase {
  /**
   * Volatile so that the unlocked check in sessionDao sees a fully built store once another thread
   * has published it under the lock.
   */
  public volatile SessionStore sessionDaoCache;

  @Override
  protected final InvalidationTracker createInvalidationTracker() {
    // Only `sessions` is tracked, with no view or shadow-table mappings, so change notifications
    // can refer to that table alone.
    final HashMap<String, String> content = new HashMap<>(0);
    final HashMap<String, Set<String>> mappings = new HashMap<>(0);
    return new InvalidationTracker(this, content, mappings, "sessions");
  }

  @Override
  protected final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // Version 1 is the schema version the delegate answers for, and the hash string at the end of
    // this call must stay equal to the one written into room_master_table below.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // The composite primary key makes the same id usable in different namespaces, while a
        // repeated (namespace, id) pair is rejected. `data` is the only nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`namespace` TEXT NOT NULL, `id` INTEGER NOT NULL, `data` TEXT, `parentid` INTEGER NOT NULL, PRIMARY KEY(`namespace`, `id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with this id, so recreating the tables overwrites
        // the stored identity hash instead of failing.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '26845f1e631e72fbe9b67408e38668aa')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Only `sessions` is dropped, and room_master_table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `sessions`");
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker is initialised and before the callbacks run, so both
        // already see the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsSessions = new HashMap<String, TableInfo.Column>(4);
        // The fourth argument is the column's position in the primary key: namespace is 1 and id
        // is 2, matching PRIMARY KEY(namespace, id). The non-key columns use 0.
        _columnsSessions.put("namespace", new TableInfo.Column("namespace", "TEXT", true, 1, null, 1));
        _columnsSessions.put("id", new TableInfo.Column("id", "INTEGER", true, 2, null, 1));
        _columnsSessions.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsSessions.put("parentid", new TableInfo.Column("parentid", "INTEGER", true, 0, null, 1));
        final Set<TableInfo.ForeignKey> _foreignKeysSessions = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSessions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessions = new TableInfo("sessions", _columnsSessions, _foreignKeysSessions, _indicesSessions);

        // Columns the existing table actually has
        final Map _columnsFound;
        final Cursor _columnsCursor = db.query("PRAGMA table_info(`sessions`)");
        try {
          if (_columnsCursor.getColumnCount() <= 0) {
            _columnsFound = MapsKt.emptyMap();
          } else {
            final int _nameIndex = _columnsCursor.getColumnIndex("name");
            final int _typeIndex = _columnsCursor.getColumnIndex("type");
            final int _notNullIndex = _columnsCursor.getColumnIndex("notnull");
            final int _primaryKeyIndex = _columnsCursor.getColumnIndex("pk");
            final int _defaultValueIndex = _columnsCursor.getColumnIndex("dflt_value");
            final MapBuilder _columnBuilder = new MapBuilder();
            while (_columnsCursor.moveToNext()) {
              final String _name = _columnsCursor.getString(_nameIndex);
              final String _type = _columnsCursor.getString(_typeIndex);
              final boolean _notNull = _columnsCursor.getInt(_notNullIndex) != 0;
              final int _primaryKeyPosition = _columnsCursor.getInt(_primaryKeyIndex);
              final String _defaultValue = _columnsCursor.getString(_defaultValueIndex);
              // Each column is keyed by its name, so the later comparison does not depend on the
              // order in which SQLite lists them.
              _columnBuilder.put(_name, new TableInfo.Column(_name, _type, _notNull, _primaryKeyPosition, _defaultValue, 2));
            }
            _columnsFound = _columnBuilder.build();
          }
        } catch (Throwable e) {
          CloseableKt.closeFinally(_columnsCursor, e);
          throw e;
        }
        // On success the cursor is closed here, and on failure it is closed in the catch block
        // before the error is rethrown, so it is closed exactly once on either path.
        CloseableKt.closeFinally(_columnsCursor, null);

        // Foreign keys the existing table actually has
        final Set _foreignKeysFound;
        final Cursor _foreignKeysCursor = db.query("PRAGMA foreign_key_list(`sessions`)");
        try {
          final int _idIndex = _foreignKeysCursor.getColumnIndex("id");
          final int _seqIndex = _foreignKeysCursor.getColumnIndex("seq");
          final int _tableIndex = _foreignKeysCursor.getColumnIndex("table");
          final int _onDeleteIndex = _foreignKeysCursor.getColumnIndex("on_delete");
          final int _onUpdateIndex = _foreignKeysCursor.getColumnIndex("on_update");
          // This helper reads the cursor to its end, so it must run before the loop below, and the
          // cursor has to be rewound afterwards.
          final Iterable _columnMappings = readForeignKeyFieldMappings(_foreignKeysCursor);
          _foreignKeysCursor.moveToPosition(-1);
          final SetBuilder _foreignKeyBuilder = new SetBuilder();
          while (_foreignKeysCursor.moveToNext()) {
            // A key spanning several columns has one row per column, sharing an id with seq 0, 1
            // and so on. Only the seq 0 row is used to give the key's target table and its
            // actions. For example, rows (id 0, seq 0) and (id 0, seq 1) give one ForeignKey,
            // whose two from/to columns come from the mappings.
            if (_foreignKeysCursor.getInt(_seqIndex) != 0) {
              continue;
            }
            final int _id = _foreignKeysCursor.getInt(_idIndex);
            final ArrayList _fromColumns = new ArrayList();
            final ArrayList _toColumns = new ArrayList();
            final ArrayList<TableInfo.ForeignKeyWithSequence> _matchingMappings = new ArrayList<TableInfo.ForeignKeyWithSequence>();
            for (Object _mapping : _columnMappings) {
              if (((TableInfo.ForeignKeyWithSequence) _mapping).getId() == _id) {
                _matchingMappings.add((TableInfo.ForeignKeyWithSequence) _mapping);
              }
            }
            // The mappings were sorted by id and then seq, so the from and to lists keep the
            // column order of the key.
            for (TableInfo.ForeignKeyWithSequence _mapping : _matchingMappings) {
              _fromColumns.add(_mapping.getFrom());
              _toColumns.add(_mapping.getTo());
            }
            final String _table = _foreignKeysCursor.getString(_tableIndex);
            final String _onDelete = _foreignKeysCursor.getString(_onDeleteIndex);
            final String _onUpdate = _foreignKeysCursor.getString(_onUpdateIndex);
            _foreignKeyBuilder.add(new TableInfo.ForeignKey(_table, _onDelete, _onUpdate, _fromColumns, _toColumns));
          }
          _foreignKeysFound = _foreignKeyBuilder.build();
        } catch (Throwable e) {
          CloseableKt.closeFinally(_foreignKeysCursor, e);
          throw e;
        }
        CloseableKt.closeFinally(_foreignKeysCursor, null);

        // Indices the existing table actually has; stays null when they cannot be read
        Set _indicesFound = null;
        final Cursor _indicesCursor = db.query("PRAGMA index_list(`sessions`)");
        try {
          final int _nameIndex = _indicesCursor.getColumnIndex("name");
          final int _originIndex = _indicesCursor.getColumnIndex("origin");
          final int _uniqueIndex = _indicesCursor.getColumnIndex("unique");
          if (_nameIndex != -1 && _originIndex != -1 && _uniqueIndex != -1) {
            SetBuilder _indexBuilder = new SetBuilder();
            while (_indicesCursor.moveToNext()) {
              // SQLite marks indexes made by CREATE INDEX with origin "c". Indexes that come from
              // the primary key ("pk") or a UNIQUE constraint ("u") are skipped, so the automatic
              // index on (namespace, id) is never compared.
              if (!"c".equals(_indicesCursor.getString(_originIndex))) {
                continue;
              }
              final String _name = _indicesCursor.getString(_nameIndex);
              final boolean _unique = _indicesCursor.getInt(_uniqueIndex) == 1;
              final TableInfo.Index _index = readIndex(db, _name, _unique);
              // If any single index cannot be read, the whole index set is dropped to null instead
              // of comparing a partial set.
              if (_index == null) {
                _indexBuilder = null;
                break;
              }
              _indexBuilder.add(_index);
            }
            if (_indexBuilder != null) {
              _indicesFound = _indexBuilder.build();
            }
          }
        } catch (Throwable e) {
          CloseableKt.closeFinally(_indicesCursor, e);
          throw e;
        }
        CloseableKt.closeFinally(_indicesCursor, null);

        final TableInfo _existingSessions = new TableInfo("sessions", _columnsFound, _foreignKeysFound, _indicesFound);
        // The check passes only when the expected and found TableInfo are equal. The failure
        // message lists both so the difference can be read off.
        if (!_infoSessions.equals(_existingSessions)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions(com.pelrelio.geckobrowser.database.SessionEntity).\n"
                  + " Expected:\n" + _infoSessions + "\n"
                  + " Found:\n" + _existingSessions);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "26845f1e631e72fbe9b67408e38668aa");
    final Context _context = config.context;
    // The file name is fixed here rather than taken from the configuration.
    return new FrameworkSQLiteOpenHelper(_context, "gecko_sessions", _openHelper, false, false);
  }

  @Override
  public final List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, so no migration steps come from this class.
    return new ArrayList<Migration>();
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _set = new HashMap<Class<?>, List<Class<?>>>();
    // The session DAO is registered with an empty list, meaning it requires no type converters.
    _set.put(SessionDao.class, Collections.<Class<?>>emptyList());
    return _set;
  }

  @Override
  public void clearAllTables() {
    // This runs on the calling thread and writes to disk, so a call from the main thread is
    // rejected first.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `sessions`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction commits the delete only if setTransactionSuccessful was reached. A
      // failed delete is rolled back, but the checkpoint and vacuum below still run.
      super.endTransaction();
      // A FULL checkpoint moves the write-ahead log back into the main file, so the following
      // VACUUM can shrink the file that holds the deleted rows.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller still holds
      // an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /** The rows of PRAGMA foreign_key_list as (id, seq, from, to), sorted by id and seq. */
  static List<TableInfo.ForeignKeyWithSequence> readForeignKeyFieldMappings(final Cursor cursor) {
    final int _idIndex = cursor.getColumnIndex("id");
    final int _seqIndex = cursor.getColumnIndex("seq");
    final int _fromIndex = cursor.getColumnIndex("from");
    final int _toIndex = cursor.getColumnIndex("to");
    final ArrayList<TableInfo.ForeignKeyWithSequence> _result = new ArrayList<TableInfo.ForeignKeyWithSequence>();
    // The cursor is left at its end. Callers that read it again must first move it back to
    // position -1.
    while (cursor.moveToNext()) {
      _result.add(new TableInfo.ForeignKeyWithSequence(cursor.getInt(_idIndex), cursor.getInt(_seqIndex),
              cursor.getString(_fromIndex), cursor.getString(_toIndex)));
    }
    // Sorting orders the rows by key id and then seq, which is the column order that
    // onValidateSchema relies on.
    Collections.sort(_result);
    return _result;
  }

  /** One index read through PRAGMA index_xinfo; null when its columns cannot be read. */
  static TableInfo.Index readIndex(final SupportSQLiteDatabase db, final String name, final boolean unique) {
    final Cursor _cursor = db.query("PRAGMA index_xinfo(`" + name + "`)");
    try {
      final int _seqnoIndex = _cursor.getColumnIndex("seqno");
      final int _cidIndex = _cursor.getColumnIndex("cid");
      final int _nameIndex = _cursor.getColumnIndex("name");
      final int _descIndex = _cursor.getColumnIndex("desc");
      // Returning null tells onValidateSchema to give up on all indices rather than compare an
      // incomplete one.
      if (_seqnoIndex == -1 || _cidIndex == -1 || _nameIndex == -1 || _descIndex == -1) {
        return null;
      }
      final java.util.TreeMap<Integer, String> _columns = new java.util.TreeMap<Integer, String>();
      final java.util.TreeMap<Integer, String> _orders = new java.util.TreeMap<Integer, String>();
      while (_cursor.moveToNext()) {
        // A negative cid marks the rowid (-1) or an expression (-2), not a table column, so those
        // entries are left out of the column list.
        if (_cursor.getInt(_cidIndex) < 0) {
          continue;
        }
        final int _seqno = _cursor.getInt(_seqnoIndex);
        // A TreeMap keyed by seqno yields the columns and their sort orders in index position
        // order, whatever order the cursor returns the rows in.
        _columns.put(_seqno, _cursor.getString(_nameIndex));
        _orders.put(_seqno, _cursor.getInt(_descIndex) > 0 ? "DESC" : "ASC");
      }
      return new TableInfo.Index(name, unique, new ArrayList<String>(_columns.values()), new ArrayList<String>(_orders.values()));
    } finally {
      _cursor.close();
    }
  }

  @Override
  public final SessionDao sessionDao() {
    // The fast path reads the volatile field without locking. The second check inside the lock
    // stops two racing threads from each building a store.
    if (sessionDaoCache != null) {
      return sessionDaoCache;
    }
    synchronized(this) {
      if(sessionDaoCache == null) {
        final SessionStore _store = new SessionStore();
        _store.owner = this;
        _store.detail = new SessionStatement(this, 0);
        // statements 1 and 2 are created but not kept
        new SessionStatement(this, 1);
        new SessionStatement(this, 2);
        // The store keeps the statements with indexes 0 and 3, as detail and extra, and holds this
        // database as owner.
        _store.extra = new SessionStatement(this, 3);
        sessionDaoCache = _store;
      }
      return sessionDaoCache;
    }
  }
}

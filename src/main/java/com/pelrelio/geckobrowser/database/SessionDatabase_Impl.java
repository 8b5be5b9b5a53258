package com.pelrelio.geckobrowser.database;

import A0.f_2;
import A0.i_2;

import W2.u_2;

import dao.SessionDao;
import dao.SessionStatement;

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
  public volatile SessionStore sessionDaoCache;

  @Override
  public final f_2 c() {
    final HashMap<String, String> content = new HashMap<>(0);
    final HashMap<String, Set<String>> mappings = new HashMap<>(0);
    return new f_2(this, content, mappings, "sessions");
  }

  @Override
  public final F0.b_2 d(final A0.b_2 config) {
    final i_2 _openHelper = new i_2(config, new i_2.a_2() {
      @Override
      public final i_2.b_2 a(final G0.b_2 db) {
        final HashMap<String, C0.b_2.a_2> _columnsSessions = new HashMap<String, C0.b_2.a_2>(4);
        // Namespace and id form a two-part primary key in that order; data may be null, parentid
        // may not.
        _columnsSessions.put("namespace", new C0.b_2.a_2("namespace", "TEXT", true, 1, null, 1));
        _columnsSessions.put("id", new C0.b_2.a_2("id", "INTEGER", true, 2, null, 1));
        _columnsSessions.put("data", new C0.b_2.a_2("data", "TEXT", false, 0, null, 1));
        _columnsSessions.put("parentid", new C0.b_2.a_2("parentid", "INTEGER", true, 0, null, 1));
        final Set<C0.b_2.b_3> _foreignKeysSessions = new HashSet<C0.b_2.b_3>(0);
        final Set<C0.b_2.d_2> _indicesSessions = new HashSet<C0.b_2.d_2>(0);
        final C0.b_2 _infoSessions = new C0.b_2(_columnsSessions, _foreignKeysSessions, _indicesSessions);

        // Columns the existing table actually has
        final Map _columnsFound;
        final Cursor _columnsCursor = db.a("PRAGMA table_info(`sessions`)");
        try {
          if (_columnsCursor.getColumnCount() <= 0) {
            _columnsFound = u_2.a;
          } else {
            final int _nameIndex = _columnsCursor.getColumnIndex("name");
            final int _typeIndex = _columnsCursor.getColumnIndex("type");
            final int _notNullIndex = _columnsCursor.getColumnIndex("notnull");
            final int _primaryKeyIndex = _columnsCursor.getColumnIndex("pk");
            final int _defaultValueIndex = _columnsCursor.getColumnIndex("dflt_value");
            final X2.c_2 _columnBuilder = new X2.c_2();
            while (_columnsCursor.moveToNext()) {
              final String _name = _columnsCursor.getString(_nameIndex);
              final String _type = _columnsCursor.getString(_typeIndex);
              final boolean _notNull = _columnsCursor.getInt(_notNullIndex) != 0;
              final int _primaryKeyPosition = _columnsCursor.getInt(_primaryKeyIndex);
              final String _defaultValue = _columnsCursor.getString(_defaultValueIndex);
              _columnBuilder.put(_name, new C0.b_2.a_2(_name, _type, _notNull, _primaryKeyPosition, _defaultValue, 2));
            }
            _columnsFound = _columnBuilder.c();
          }
        } catch (Throwable e) {
          Q2.b_2.j(_columnsCursor, e);
          throw e;
        }
        // The cursor is closed on both the normal and the failing path; on failure the thrown
        // error is passed along.
        Q2.b_2.j(_columnsCursor, null);

        // Foreign keys the existing table actually has
        final Set _foreignKeysFound;
        final Cursor _foreignKeysCursor = db.a("PRAGMA foreign_key_list(`sessions`)");
        try {
          final int _idIndex = _foreignKeysCursor.getColumnIndex("id");
          final int _seqIndex = _foreignKeysCursor.getColumnIndex("seq");
          final int _tableIndex = _foreignKeysCursor.getColumnIndex("table");
          final int _onDeleteIndex = _foreignKeysCursor.getColumnIndex("on_delete");
          final int _onUpdateIndex = _foreignKeysCursor.getColumnIndex("on_update");
          final Iterable _columnMappings = C0.c_2.a(_foreignKeysCursor);
          // Reading the mappings moved the cursor, so it is rewound before the key rows are
          // walked.
          _foreignKeysCursor.moveToPosition(-1);
          final X2.i_2 _foreignKeyBuilder = new X2.i_2();
          while (_foreignKeysCursor.moveToNext()) {
            // Only the first row of each multi-column key (seq 0) starts an entry; its columns are
            // gathered from the mappings with the same id.
            if (_foreignKeysCursor.getInt(_seqIndex) != 0) {
              continue;
            }
            final int _id = _foreignKeysCursor.getInt(_idIndex);
            final ArrayList _fromColumns = new ArrayList();
            final ArrayList _toColumns = new ArrayList();
            final ArrayList<C0.b_2.c_2> _matchingMappings = new ArrayList<C0.b_2.c_2>();
            for (Object _mapping : _columnMappings) {
              if (((C0.b_2.c_2) _mapping).a == _id) {
                _matchingMappings.add((C0.b_2.c_2) _mapping);
              }
            }
            for (C0.b_2.c_2 _mapping : _matchingMappings) {
              _fromColumns.add(_mapping.c);
              _toColumns.add(_mapping.d);
            }
            final String _table = _foreignKeysCursor.getString(_tableIndex);
            final String _onDelete = _foreignKeysCursor.getString(_onDeleteIndex);
            final String _onUpdate = _foreignKeysCursor.getString(_onUpdateIndex);
            _foreignKeyBuilder.add(new C0.b_2.b_3(_table, _onDelete, _onUpdate, _fromColumns, _toColumns));
          }
          _foreignKeysFound = W2.i_2.c(_foreignKeyBuilder);
        } catch (Throwable e) {
          Q2.b_2.j(_foreignKeysCursor, e);
          throw e;
        }
        Q2.b_2.j(_foreignKeysCursor, null);

        // Indices the existing table actually has; stays null when they cannot be read
        Set _indicesFound = null;
        final Cursor _indicesCursor = db.a("PRAGMA index_list(`sessions`)");
        try {
          final int _nameIndex = _indicesCursor.getColumnIndex("name");
          final int _originIndex = _indicesCursor.getColumnIndex("origin");
          final int _uniqueIndex = _indicesCursor.getColumnIndex("unique");
          if (_nameIndex != -1 && _originIndex != -1 && _uniqueIndex != -1) {
            X2.i_2 _indexBuilder = new X2.i_2();
            while (_indicesCursor.moveToNext()) {
              // Only indices created by a CREATE INDEX statement (origin "c") count; those made
              // for constraints are skipped.
              if (!"c".equals(_indicesCursor.getString(_originIndex))) {
                continue;
              }
              final String _name = _indicesCursor.getString(_nameIndex);
              final boolean _unique = _indicesCursor.getInt(_uniqueIndex) == 1;
              final C0.b_2.d_2 _index = C0.c_2.b(db, _name, _unique);
              // If any index cannot be read, the whole index set stays null rather than being
              // partly filled.
              if (_index == null) {
                _indexBuilder = null;
                break;
              }
              _indexBuilder.add(_index);
            }
            if (_indexBuilder != null) {
              _indicesFound = W2.i_2.c(_indexBuilder);
            }
          }
        } catch (Throwable e) {
          Q2.b_2.j(_indicesCursor, e);
          throw e;
        }
        Q2.b_2.j(_indicesCursor, null);

        final C0.b_2 _existingSessions = new C0.b_2(_columnsFound, _foreignKeysFound, _indicesFound);
        // The table found on disk must match the expected schema exactly; any difference returns a
        // failed result whose message lists both sides.
        if (!_infoSessions.equals(_existingSessions)) {
          return new i_2.b_2("sessions(com.pelrelio.geckobrowser.database.SessionEntity).\n"
                  + " Expected:\n" + _infoSessions + "\n"
                  + " Found:\n" + _existingSessions, false);
        }
        return new i_2.b_2(null, true);
      }
    });
    final Context _context = config.a;
    // The open helper works on the database file named "gecko_sessions".
    return new G0.c_2(_context, "gecko_sessions", _openHelper);
  }

  @Override
  public final List e(final LinkedHashMap autoMigrationSpecs) {
    // No automatic migrations are supplied.
    return new ArrayList();
  }

  @Override
  public final Set<Class<Object>> g() {
    return new HashSet<Class<Object>>();
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> h() {
    final HashMap<Class<?>, List<Class<?>>> _set = new HashMap<Class<?>, List<Class<?>>>();
    _set.put(SessionDao.class, Collections.<Class<?>>emptyList());
    return _set;
  }

  @Override
  public final SessionDao sessionDao() {
    // Double-checked creation: the volatile field lets the unlocked read see a fully built store,
    // and the lock keeps it to one instance.
    if (sessionDaoCache != null) {
      return sessionDaoCache;
    }
    synchronized(this) {
      if(sessionDaoCache == null) {
        final SessionStore _store = new SessionStore();
        _store.database = this;
        _store.firstStatement = new SessionStatement(this, 0);
        // statements 1 and 2 are created but not kept
        new SessionStatement(this, 1);
        new SessionStatement(this, 2);
        _store.lastStatement = new SessionStatement(this, 3);
        sessionDaoCache = _store;
      }
      return sessionDaoCache;
    }
  }
}

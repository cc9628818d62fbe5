/*
 * Keeps rows of the planos table, each an id, a list of integers in dias stored as text through
 * IntListConverter, and a horario string, for PlanosDao. The constructor builds three adapters
 * against one RoomDatabase for insert, delete by id and full-row update; each write wraps its
 * adapter call in a transaction that commits only if the call returns normally. getPlanos returns
 * LiveData kept current by an invalidation observer on planos, while getPlano runs a single
 * immediate query by id and returns null when nothing matches.
 */
package br.com.ixnorio.igreja.database;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.ixnorio.igreja.plano.Plano;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlanosDao_Impl implements PlanosDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPlano;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPlano;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPlano;

  // Turns dias into one text column on every write and back into a list on every read, so both
  // directions must agree on its format.
  private final IntListConverter __intListConverter = new IntListConverter();

  public PlanosDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR ABORT makes a conflicting row fail the statement with an exception instead of replacing
    // or skipping it; a null id is bound as NULL, leaving its value to the table definition.
    this.__insertionAdapterOfPlano = new EntityInsertionAdapter<Plano>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `planos`(`id`,`dias`,`horario`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Plano value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        final String _tmp;
        _tmp = __intListConverter.listToString(value.getDias());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getHorario() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHorario());
        }
      }
    };
    // Matches on id alone, so only the id of the passed Plano matters; a null id binds NULL, and
    // id = NULL is never true in SQL, so nothing is deleted.
    this.__deletionAdapterOfPlano = new EntityDeletionOrUpdateAdapter<Plano>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `planos` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Plano value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // The id is bound twice: placeholder 1 writes it and placeholder 4 selects the row in WHERE,
    // so the row keeps its id; a null id matches no row and nothing changes.
    this.__updateAdapterOfPlano = new EntityDeletionOrUpdateAdapter<Plano>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `planos` SET `id` = ?,`dias` = ?,`horario` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Plano value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        final String _tmp;
        _tmp = __intListConverter.listToString(value.getDias());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getHorario() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHorario());
        }
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getId());
        }
      }
    };
  }

  @Override
  public long addPlano(Plano plano) {
    __db.beginTransaction();
    try {
      // Returns the id of the new row; a conflict under OR ABORT throws instead, and finally ends
      // the transaction without committing.
      long _result = __insertionAdapterOfPlano.insertAndReturnId(plano);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePlano(Plano plano) {
    __db.beginTransaction();
    try {
      // handle's count of deleted rows is discarded, so deleting a Plano that is not stored passes
      // silently.
      __deletionAdapterOfPlano.handle(plano);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePlano(Plano plano) {
    __db.beginTransaction();
    try {
      // As with delete, an update that matches no row returns normally and leaves the table
      // unchanged.
      __updateAdapterOfPlano.handle(plano);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Plano>> getPlanos() {
    // No ORDER BY, so the list order is whatever SQLite returns and may not be stable.
    final String _sql = "SELECT * FROM planos";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query object is reused by every recompute and released only when this LiveData source is
    // finalized.
    return new ComputableLiveData<List<Plano>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Plano> compute() {
        if (_observer == null) {
          // Watches only the planos table, so commits from addPlano, deletePlano or updatePlano
          // mark the list stale and trigger another compute.
          _observer = new InvalidationTracker.Observer("planos") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfDias = _cursor.getColumnIndexOrThrow("dias");
          final int _cursorIndexOfHorario = _cursor.getColumnIndexOrThrow("horario");
          final List<Plano> _result = new ArrayList<Plano>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Plano _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final List<Integer> _tmpDias;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDias);
            // dias is read without a NULL check, and the converter receives whatever getString
            // returns for that column.
            _tmpDias = __intListConverter.stringToList(_tmp);
            final String _tmpHorario;
            _tmpHorario = _cursor.getString(_cursorIndexOfHorario);
            _item = new Plano(_tmpId,_tmpDias,_tmpHorario);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public Plano getPlano(int planoId) {
    final String _sql = "SELECT * FROM planos WHERE id=?";
    // One argument slot, filled at index 1 with the requested id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, planoId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDias = _cursor.getColumnIndexOrThrow("dias");
      final int _cursorIndexOfHorario = _cursor.getColumnIndexOrThrow("horario");
      final Plano _result;
      // Only the first row is mapped; moveToFirst returns false on an empty result, which makes
      // the method return null.
      if(_cursor.moveToFirst()) {
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final List<Integer> _tmpDias;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDias);
        _tmpDias = __intListConverter.stringToList(_tmp);
        final String _tmpHorario;
        _tmpHorario = _cursor.getString(_cursorIndexOfHorario);
        _result = new Plano(_tmpId,_tmpDias,_tmpHorario);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Unlike getPlanos, this query is used once, so the cursor is closed and the query released
      // together in finally.
      _cursor.close();
      _statement.release();
    }
  }
}

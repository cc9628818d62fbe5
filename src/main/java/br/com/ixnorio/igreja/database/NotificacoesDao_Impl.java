/*
 * Writes rows of the notificacoes table and exposes them as observable LiveData for
 * NotificacoesDao. Inserts use INSERT OR IGNORE, so an id already stored keeps its existing row,
 * including its visto value; two shared UPDATE statements change visto for one id or for every
 * row. getNotificacoes hands back a LiveData whose query runs on the database's query executor and
 * which registers an invalidation observer on its first computation, so a commit that touches
 * notificacoes, including the writes in this class, marks the list stale and it is computed again.
 * Dates pass through DateConverter as text in both directions.
 */
package br.com.ixnorio.igreja.database;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.ixnorio.igreja.notificacao.Notificacao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificacoesDao_Impl implements NotificacoesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNotificacao;

  private final SharedSQLiteStatement __preparedStmtOfSetNotificacaoVisualizada;

  private final SharedSQLiteStatement __preparedStmtOfSetTodasNotificacoesVisualizadas;

  // Used by bind to turn dataCadastro into text and by getNotificacoes to parse it back, so the
  // stored text must be something stringToDate can read.
  private final DateConverter __dateConverter = new DateConverter();

  public NotificacoesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With OR IGNORE a row whose key already exists is skipped without error, so receiving the
    // same notification twice does not reset visto or show on the stored row.
    this.__insertionAdapterOfNotificacao = new EntityInsertionAdapter<Notificacao>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `notificacoes`(`id`,`dataCadastro`,`topico`,`titulo`,`corpo`,`dados`,`entidadeRelacionada`,`idEntidadeRelacionada`,`visto`,`show`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notificacao value) {
        stmt.bindLong(1, value.getId());
        final String _tmp;
        // A null result from the converter is stored as SQL NULL in dataCadastro.
        _tmp = __dateConverter.DateToString(value.getDataCadastro());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getTopico() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTopico());
        }
        if (value.getTitulo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitulo());
        }
        if (value.getCorpo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCorpo());
        }
        if (value.getDados() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDados());
        }
        if (value.getEntidadeRelacionada() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEntidadeRelacionada());
        }
        // The related id is a nullable Integer: a value is bound as a long, null as SQL NULL.
        if (value.getIdEntidadeRelacionada() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getIdEntidadeRelacionada());
        }
        final int _tmp_1;
        // visto and show are primitive booleans, so each is always stored as 1 or 0, never NULL.
        _tmp_1 = value.getVisto() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getShow() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
      }
    };
    // Two placeholders in order: the first takes the visto value, the second picks the row by id.
    this.__preparedStmtOfSetNotificacaoVisualizada = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE notificacoes SET visto = ? WHERE id = ?";
        return _query;
      }
    };
    // No WHERE clause, so one call sets visto on every row in the table.
    this.__preparedStmtOfSetTodasNotificacoesVisualizadas = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE notificacoes SET visto = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAllNotificacoes(List<Notificacao> notificacoes) {
    __db.beginTransaction();
    try {
      // insert returns nothing, so the caller cannot tell which items were skipped as duplicates;
      // a throw rolls back the whole list.
      __insertionAdapterOfNotificacao.insert(notificacoes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setNotificacaoVisualizada(int id, boolean visto) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetNotificacaoVisualizada.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      // The boolean is bound as 1 or 0 before the id, e.g. setNotificacaoVisualizada(12, true)
      // binds 1 then 12 and runs UPDATE notificacoes SET visto = 1 WHERE id = 12; an id with no
      // row updates nothing and raises no error.
      _tmp = visto ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the shared statement goes back even when the update
      // throws.
      __preparedStmtOfSetNotificacaoVisualizada.release(_stmt);
    }
  }

  @Override
  public void setTodasNotificacoesVisualizadas(boolean visto) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetTodasNotificacoesVisualizadas.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      // Same 1-or-0 encoding as setNotificacaoVisualizada; calling with false marks every row as
      // not seen.
      _tmp = visto ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetTodasNotificacoesVisualizadas.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Notificacao>> getNotificacoes() {
    // Rows come back by descending id, so the highest id is first in the list.
    final String _sql = "SELECT * FROM notificacoes ORDER BY id DESC";
    // The query is acquired once per call and reused by every recompute of the returned LiveData;
    // it goes back to the pool only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Notificacao>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Notificacao> compute() {
        // The observer is created lazily on the first compute; addWeakObserver holds it weakly, so
        // this field is what keeps it reachable while the ComputableLiveData lives.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("notificacoes") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // invalidate tells ComputableLiveData to run compute again on the executor and
              // publish the fresh list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfDataCadastro = _cursor.getColumnIndexOrThrow("dataCadastro");
          final int _cursorIndexOfTopico = _cursor.getColumnIndexOrThrow("topico");
          final int _cursorIndexOfTitulo = _cursor.getColumnIndexOrThrow("titulo");
          final int _cursorIndexOfCorpo = _cursor.getColumnIndexOrThrow("corpo");
          final int _cursorIndexOfDados = _cursor.getColumnIndexOrThrow("dados");
          final int _cursorIndexOfEntidadeRelacionada = _cursor.getColumnIndexOrThrow("entidadeRelacionada");
          final int _cursorIndexOfIdEntidadeRelacionada = _cursor.getColumnIndexOrThrow("idEntidadeRelacionada");
          final int _cursorIndexOfVisto = _cursor.getColumnIndexOrThrow("visto");
          final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
          // Pre-sized to the row count; an empty table yields an empty list rather than null.
          final List<Notificacao> _result = new ArrayList<Notificacao>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Notificacao _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpDataCadastro;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfDataCadastro);
            _tmpDataCadastro = __dateConverter.stringToDate(_tmp);
            final String _tmpTopico;
            if (_cursor.isNull(_cursorIndexOfTopico)) {
              _tmpTopico = null;
            } else {
              _tmpTopico = _cursor.getString(_cursorIndexOfTopico);
            }
            final String _tmpTitulo;
            if (_cursor.isNull(_cursorIndexOfTitulo)) {
              _tmpTitulo = null;
            } else {
              _tmpTitulo = _cursor.getString(_cursorIndexOfTitulo);
            }
            final String _tmpCorpo;
            if (_cursor.isNull(_cursorIndexOfCorpo)) {
              _tmpCorpo = null;
            } else {
              _tmpCorpo = _cursor.getString(_cursorIndexOfCorpo);
            }
            final String _tmpDados;
            if (_cursor.isNull(_cursorIndexOfDados)) {
              _tmpDados = null;
            } else {
              _tmpDados = _cursor.getString(_cursorIndexOfDados);
            }
            final String _tmpEntidadeRelacionada;
            if (_cursor.isNull(_cursorIndexOfEntidadeRelacionada)) {
              _tmpEntidadeRelacionada = null;
            } else {
              _tmpEntidadeRelacionada = _cursor.getString(_cursorIndexOfEntidadeRelacionada);
            }
            final Integer _tmpIdEntidadeRelacionada;
            if (_cursor.isNull(_cursorIndexOfIdEntidadeRelacionada)) {
              _tmpIdEntidadeRelacionada = null;
            } else {
              _tmpIdEntidadeRelacionada = _cursor.getInt(_cursorIndexOfIdEntidadeRelacionada);
            }
            final boolean _tmpVisto;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfVisto);
            // Nonzero means true, so only a stored 0 reads as not seen.
            _tmpVisto = _tmp_1 != 0;
            final boolean _tmpShow;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfShow);
            _tmpShow = _tmp_2 != 0;
            _item = new Notificacao(_tmpId,_tmpDataCadastro,_tmpTopico,_tmpTitulo,_tmpCorpo,_tmpDados,_tmpEntidadeRelacionada,_tmpIdEntidadeRelacionada,_tmpVisto,_tmpShow);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query object stays alive for the next recompute.
          _cursor.close();
        }
      }

      // Runs when the garbage collector reclaims this object, returning the query to the pool;
      // when that happens is up to the collector.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}

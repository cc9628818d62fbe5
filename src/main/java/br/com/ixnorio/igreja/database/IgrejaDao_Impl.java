/*
 * Stores and reads payment methods in the SQLite table metodos through Room. The constructor
 * builds one insert adapter and one reusable delete statement on the given database. The DAO
 * methods then use them to bulk insert with replace, to delete every row, and to read the whole
 * table back into GatewayPagamento objects. Both writes run inside a transaction; the read does
 * not open one.
 */
package br.com.ixnorio.igreja.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.ixnorio.igreja.igreja.GatewayPagamento;

import java.util.ArrayList;
import java.util.List;

public final class IgrejaDao_Impl implements IgrejaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GatewayPagamento> __insertionAdapterOfGatewayPagamento;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMetodosPagamentoDisponiveis;

  public IgrejaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Maps one GatewayPagamento onto the seven insert parameters in column order. OR REPLACE
    // overwrites a row whose id already exists instead of failing.
    this.__insertionAdapterOfGatewayPagamento = new EntityInsertionAdapter<GatewayPagamento>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new autoincrement id. An
        // item with id 0 gets the next free id, while one with id 5 replaces row 5.
        return "INSERT OR REPLACE INTO `metodos`(`id`,`codigoMetodoPagamento`,`descricaoMetodoPagamento`,`idGatewayPagamento`,`chavePublicaGatewayPagamento`,`valorTaxaFixaTransacao`,`percentualTaxaVariavel`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GatewayPagamento value) {
        stmt.bindLong(1, value.getId());
        // Null strings are bound as SQL NULL. The metodos table declares codigoMetodoPagamento NOT
        // NULL, so a null code cannot be stored there.
        if (value.getCodigoMetodoPagamento() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCodigoMetodoPagamento());
        }
        if (value.getDescricaoMetodoPagamento() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescricaoMetodoPagamento());
        }
        stmt.bindLong(4, value.getIdGatewayPagamento());
        if (value.getChavePublicaGatewayPagamento() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChavePublicaGatewayPagamento());
        }
        // The float fees are widened to double for binding; the read below narrows them back with
        // getFloat.
        stmt.bindDouble(6, value.getValorTaxaFixaTransacao());
        stmt.bindDouble(7, value.getPercentualTaxaVariavel());
      }
    };
    // One compiled statement is shared, and deleteAllMetodosPagamentoDisponiveis acquires and
    // releases it on each call.
    this.__preparedStmtOfDeleteAllMetodosPagamentoDisponiveis = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from metodos";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAllMetodosPagamento(List<GatewayPagamento> pagamentos) {
    // The whole list is written in one transaction. If any row throws, endTransaction runs without
    // setTransactionSuccessful and every earlier row of the batch is rolled back. The result holds
    // one row id per input item.
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfGatewayPagamento.insertAndReturnIdsList(pagamentos);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllMetodosPagamentoDisponiveis() {
    // The statement is taken before the transaction and released in finally after endTransaction,
    // so it is given back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMetodosPagamentoDisponiveis.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllMetodosPagamentoDisponiveis.release(_stmt);
    }
  }

  @Override
  public List<GatewayPagamento> getMetodosPagamentoDisponiveis() {
    final String _sql = "SELECT * FROM metodos";
    // The query has no bind arguments, hence 0. It is pooled and must be released in finally
    // together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // instead of reading the wrong data.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCodigoMetodoPagamento = _cursor.getColumnIndexOrThrow("codigoMetodoPagamento");
      final int _cursorIndexOfDescricaoMetodoPagamento = _cursor.getColumnIndexOrThrow("descricaoMetodoPagamento");
      final int _cursorIndexOfIdGatewayPagamento = _cursor.getColumnIndexOrThrow("idGatewayPagamento");
      final int _cursorIndexOfChavePublicaGatewayPagamento = _cursor.getColumnIndexOrThrow("chavePublicaGatewayPagamento");
      final int _cursorIndexOfValorTaxaFixaTransacao = _cursor.getColumnIndexOrThrow("valorTaxaFixaTransacao");
      final int _cursorIndexOfPercentualTaxaVariavel = _cursor.getColumnIndexOrThrow("percentualTaxaVariavel");
      // An empty table yields an empty list, never null.
      final List<GatewayPagamento> _result = new ArrayList<GatewayPagamento>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GatewayPagamento _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpCodigoMetodoPagamento;
        _tmpCodigoMetodoPagamento = _cursor.getString(_cursorIndexOfCodigoMetodoPagamento);
        final String _tmpDescricaoMetodoPagamento;
        _tmpDescricaoMetodoPagamento = _cursor.getString(_cursorIndexOfDescricaoMetodoPagamento);
        final int _tmpIdGatewayPagamento;
        _tmpIdGatewayPagamento = _cursor.getInt(_cursorIndexOfIdGatewayPagamento);
        final String _tmpChavePublicaGatewayPagamento;
        _tmpChavePublicaGatewayPagamento = _cursor.getString(_cursorIndexOfChavePublicaGatewayPagamento);
        final float _tmpValorTaxaFixaTransacao;
        _tmpValorTaxaFixaTransacao = _cursor.getFloat(_cursorIndexOfValorTaxaFixaTransacao);
        final float _tmpPercentualTaxaVariavel;
        _tmpPercentualTaxaVariavel = _cursor.getFloat(_cursorIndexOfPercentualTaxaVariavel);
        _item = new GatewayPagamento(_tmpId,_tmpCodigoMetodoPagamento,_tmpDescricaoMetodoPagamento,_tmpIdGatewayPagamento,_tmpChavePublicaGatewayPagamento,_tmpValorTaxaFixaTransacao,_tmpPercentualTaxaVariavel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

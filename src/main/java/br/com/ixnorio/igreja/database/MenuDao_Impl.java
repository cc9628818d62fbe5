/*
 * Stores and reads menu entries in the SQLite table menu through Room, implementing MenuDao. The
 * constructor builds two reusable statements against the given RoomDatabase: an insert that maps
 * every ItemMenu field to a column, and a delete of every row. Each write runs inside a
 * transaction that commits only once setTransactionSuccessful is reached, so a throw partway
 * through a batch rolls back every row of that call. getMenu runs a fresh query ordered by ordem
 * and rebuilds each ItemMenu from the cursor, turning the image text back into an ImagemModel and
 * integer flags back into booleans.
 */
package br.com.ixnorio.igreja.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.ixnorio.igreja.main.ItemMenu;
import br.com.ixnorio.igreja.utils.ImagemModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MenuDao_Impl implements MenuDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfItemMenu;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllItensMenu;

  // The one converter both writes image as text in bind and parses it back in getMenu, so a change
  // to its text format also changes how rows already stored are read.
  private final ImageModelConverter __imageModelConverter = new ImageModelConverter();

  public MenuDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means an item whose key already exists replaces the stored row instead of
    // raising a constraint error, so inserting the whole menu again acts as an upsert.
    this.__insertionAdapterOfItemMenu = new EntityInsertionAdapter<ItemMenu>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menu`(`id`,`codigo`,`url`,`nomeIngles`,`nomePortuguesBrasil`,`nomeEspanhol`,`ordem`,`image`,`flagAtivo`,`flagWebView`,`flagRequerAutenticacao`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemMenu value) {
        // Placeholders are 1-based and follow the column list in createQuery, so adding or
        // reordering a column means changing both the SQL and every index in this method.
        stmt.bindLong(1, value.getId());
        if (value.getCodigo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCodigo());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        if (value.getNomeIngles() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNomeIngles());
        }
        if (value.getNomePortuguesBrasil() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNomePortuguesBrasil());
        }
        if (value.getNomeEspanhol() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNomeEspanhol());
        }
        stmt.bindLong(7, value.getOrdem());
        final String _tmp;
        // When the converter returns null, the image column gets SQL NULL instead of a string.
        _tmp = __imageModelConverter.imagemModelToString(value.getImage());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        final int _tmp_1;
        // SQLite has no boolean type; flagAtivo is primitive, so it is always stored as 1 or 0.
        _tmp_1 = value.getFlagAtivo() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final Integer _tmp_2;
        // flagWebView is a nullable Boolean, so three states survive the round trip: true becomes
        // 1, false becomes 0 and null stays NULL instead of collapsing to 0.
        if (value.getFlagWebView() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getFlagWebView() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_2);
        }
        final Integer _tmp_3;
        if (value.getFlagRequerAutenticacao() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getFlagRequerAutenticacao() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_3);
        }
      }
    };
    // Compiled once and handed out by acquire and release, so repeated calls to deleteAllItensMenu
    // reuse one statement rather than preparing the SQL again.
    this.__preparedStmtOfDeleteAllItensMenu = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from menu";
        return _query;
      }
    };
  }

  @Override
  public List<Long> insertAllItensMenu(List<ItemMenu> itensMenu) {
    // Returns one id per input item in input order; a throw from any item skips
    // setTransactionSuccessful, so endTransaction rolls back the items already inserted.
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfItemMenu.insertAndReturnIdsList(itensMenu);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllItensMenu() {
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllItensMenu.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllItensMenu.release(_stmt);
    }
  }

  @Override
  public List<ItemMenu> getMenu() {
    // The query takes no arguments, hence the 0 count; rows come back by ascending ordem, and the
    // SQL fixes no order among rows with equal ordem.
    final String _sql = "SELECT * FROM menu ORDER BY ordem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name once before the loop, so the column order of SELECT * does
      // not matter; a missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCodigo = _cursor.getColumnIndexOrThrow("codigo");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfNomeIngles = _cursor.getColumnIndexOrThrow("nomeIngles");
      final int _cursorIndexOfNomePortuguesBrasil = _cursor.getColumnIndexOrThrow("nomePortuguesBrasil");
      final int _cursorIndexOfNomeEspanhol = _cursor.getColumnIndexOrThrow("nomeEspanhol");
      final int _cursorIndexOfOrdem = _cursor.getColumnIndexOrThrow("ordem");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfFlagAtivo = _cursor.getColumnIndexOrThrow("flagAtivo");
      final int _cursorIndexOfFlagWebView = _cursor.getColumnIndexOrThrow("flagWebView");
      final int _cursorIndexOfFlagRequerAutenticacao = _cursor.getColumnIndexOrThrow("flagRequerAutenticacao");
      // The list is pre-sized to the row count, so adding the items never grows it.
      final List<ItemMenu> _result = new ArrayList<ItemMenu>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemMenu _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpCodigo;
        if (_cursor.isNull(_cursorIndexOfCodigo)) {
          _tmpCodigo = null;
        } else {
          _tmpCodigo = _cursor.getString(_cursorIndexOfCodigo);
        }
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpNomeIngles;
        if (_cursor.isNull(_cursorIndexOfNomeIngles)) {
          _tmpNomeIngles = null;
        } else {
          _tmpNomeIngles = _cursor.getString(_cursorIndexOfNomeIngles);
        }
        final String _tmpNomePortuguesBrasil;
        if (_cursor.isNull(_cursorIndexOfNomePortuguesBrasil)) {
          _tmpNomePortuguesBrasil = null;
        } else {
          _tmpNomePortuguesBrasil = _cursor.getString(_cursorIndexOfNomePortuguesBrasil);
        }
        final String _tmpNomeEspanhol;
        if (_cursor.isNull(_cursorIndexOfNomeEspanhol)) {
          _tmpNomeEspanhol = null;
        } else {
          _tmpNomeEspanhol = _cursor.getString(_cursorIndexOfNomeEspanhol);
        }
        final int _tmpOrdem;
        _tmpOrdem = _cursor.getInt(_cursorIndexOfOrdem);
        final ImagemModel _tmpImage;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfImage);
        _tmpImage = __imageModelConverter.stringToImagemModel(_tmp);
        final boolean _tmpFlagAtivo;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFlagAtivo);
        // Any nonzero value reads as true, so a stored 2 gives true just as 1 does.
        _tmpFlagAtivo = _tmp_1 != 0;
        final Boolean _tmpFlagWebView;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFlagWebView)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfFlagWebView);
        }
        // A NULL column yields a null Boolean, 0 yields false and any other integer yields true,
        // matching the three states written in bind.
        _tmpFlagWebView = _tmp_2 == null ? null : _tmp_2 != 0;
        final Boolean _tmpFlagRequerAutenticacao;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFlagRequerAutenticacao)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfFlagRequerAutenticacao);
        }
        _tmpFlagRequerAutenticacao = _tmp_3 == null ? null : _tmp_3 != 0;
        _item = new ItemMenu(_tmpId,_tmpCodigo,_tmpUrl,_tmpNomeIngles,_tmpNomePortuguesBrasil,_tmpNomeEspanhol,_tmpOrdem,_tmpImage,_tmpFlagAtivo,_tmpFlagWebView,_tmpFlagRequerAutenticacao);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally keeps both from leaking when mapping
      // a row throws; _statement must not be touched after release.
      _cursor.close();
      _statement.release();
    }
  }
}

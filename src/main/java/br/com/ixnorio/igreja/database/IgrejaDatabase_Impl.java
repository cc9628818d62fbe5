/*
 * Builds and opens a Room database of four tables (planos, menu, notificacoes, metodos) at schema
 * version 7 and exposes four DAOs over it. createOpenHelper passes a delegate that creates, drops
 * and checks the tables to the SQLite open helper. Room calls createAllTables on a new file,
 * validateMigration after migrations, and onOpen on each open. The invalidation tracker watches
 * the same four tables, and clearAllTables empties them. Each DAO getter creates its DAO on first
 * use and then returns that same instance.
 */
package br.com.ixnorio.igreja.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class IgrejaDatabase_Impl extends IgrejaDatabase {
  /**
   * These fields are volatile so the unlocked null check in the getters below sees a DAO that
   * another thread fully built inside the synchronized block.
   */
  private volatile PlanosDao _planosDao;

  private volatile MenuDao _menuDao;

  private volatile NotificacoesDao _notificacoesDao;

  private volatile IgrejaDao _igrejaDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 7 is the schema version that Room compares with the version stored in the database file to
    // decide whether migrations must run.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // planos.id is nullable and AUTOINCREMENT, while metodos.id is NOT NULL. validateMigration
        // below expects exactly these nullabilities, so the DDL and the checks must change
        // together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `planos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `dias` TEXT NOT NULL, `horario` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `menu` (`id` INTEGER NOT NULL, `codigo` TEXT, `url` TEXT, `nomeIngles` TEXT, `nomePortuguesBrasil` TEXT, `nomeEspanhol` TEXT, `ordem` INTEGER NOT NULL, `image` TEXT, `flagAtivo` INTEGER NOT NULL, `flagWebView` INTEGER, `flagRequerAutenticacao` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notificacoes` (`id` INTEGER NOT NULL, `dataCadastro` TEXT, `topico` TEXT, `titulo` TEXT, `corpo` TEXT, `dados` TEXT, `entidadeRelacionada` TEXT, `idEntidadeRelacionada` INTEGER, `visto` INTEGER NOT NULL, `show` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `metodos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `codigoMetodoPagamento` TEXT NOT NULL, `descricaoMetodoPagamento` TEXT, `idGatewayPagamento` INTEGER NOT NULL, `chavePublicaGatewayPagamento` TEXT, `valorTaxaFixaTransacao` REAL NOT NULL, `percentualTaxaVariavel` REAL NOT NULL)");
        // The master table holds one row, id 42, whose identity string equals the first string
        // passed to RoomOpenHelper below. Room compares the two on open to detect a schema that
        // does not match this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"10d9d2d69340bf39d19f874d146b7659\")");
      }

      // Only the four entity tables are dropped. room_master_table stays, and createAllTables
      // overwrites its row with INSERT OR REPLACE.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `planos`");
        _db.execSQL("DROP TABLE IF EXISTS `menu`");
        _db.execSQL("DROP TABLE IF EXISTS `notificacoes`");
        _db.execSQL("DROP TABLE IF EXISTS `metodos`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Registered callbacks run in registration order after the tables exist. A null list means
        // none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before callbacks
        // run, so both can already use this open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives the name, SQL type, NOT NULL flag and primary-key position (0 when the
        // column is not in the key). For example, planos.id is nullable at position 1, and dias is
        // NOT NULL at position 0. The expected table is compared with TableInfo.read from the
        // actual file, and any difference throws with both descriptions in the message.
        final HashMap<String, TableInfo.Column> _columnsPlanos = new HashMap<String, TableInfo.Column>(3);
        _columnsPlanos.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsPlanos.put("dias", new TableInfo.Column("dias", "TEXT", true, 0));
        _columnsPlanos.put("horario", new TableInfo.Column("horario", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlanos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlanos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlanos = new TableInfo("planos", _columnsPlanos, _foreignKeysPlanos, _indicesPlanos);
        final TableInfo _existingPlanos = TableInfo.read(_db, "planos");
        if (! _infoPlanos.equals(_existingPlanos)) {
          throw new IllegalStateException("Migration didn't properly handle planos(br.com.ixnorio.igreja.plano.Plano).\n"
                  + " Expected:\n" + _infoPlanos + "\n"
                  + " Found:\n" + _existingPlanos);
        }
        final HashMap<String, TableInfo.Column> _columnsMenu = new HashMap<String, TableInfo.Column>(11);
        _columnsMenu.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMenu.put("codigo", new TableInfo.Column("codigo", "TEXT", false, 0));
        _columnsMenu.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsMenu.put("nomeIngles", new TableInfo.Column("nomeIngles", "TEXT", false, 0));
        _columnsMenu.put("nomePortuguesBrasil", new TableInfo.Column("nomePortuguesBrasil", "TEXT", false, 0));
        _columnsMenu.put("nomeEspanhol", new TableInfo.Column("nomeEspanhol", "TEXT", false, 0));
        _columnsMenu.put("ordem", new TableInfo.Column("ordem", "INTEGER", true, 0));
        _columnsMenu.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsMenu.put("flagAtivo", new TableInfo.Column("flagAtivo", "INTEGER", true, 0));
        _columnsMenu.put("flagWebView", new TableInfo.Column("flagWebView", "INTEGER", false, 0));
        _columnsMenu.put("flagRequerAutenticacao", new TableInfo.Column("flagRequerAutenticacao", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenu = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenu = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenu = new TableInfo("menu", _columnsMenu, _foreignKeysMenu, _indicesMenu);
        final TableInfo _existingMenu = TableInfo.read(_db, "menu");
        if (! _infoMenu.equals(_existingMenu)) {
          throw new IllegalStateException("Migration didn't properly handle menu(br.com.ixnorio.igreja.main.ItemMenu).\n"
                  + " Expected:\n" + _infoMenu + "\n"
                  + " Found:\n" + _existingMenu);
        }
        final HashMap<String, TableInfo.Column> _columnsNotificacoes = new HashMap<String, TableInfo.Column>(10);
        _columnsNotificacoes.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNotificacoes.put("dataCadastro", new TableInfo.Column("dataCadastro", "TEXT", false, 0));
        _columnsNotificacoes.put("topico", new TableInfo.Column("topico", "TEXT", false, 0));
        _columnsNotificacoes.put("titulo", new TableInfo.Column("titulo", "TEXT", false, 0));
        _columnsNotificacoes.put("corpo", new TableInfo.Column("corpo", "TEXT", false, 0));
        _columnsNotificacoes.put("dados", new TableInfo.Column("dados", "TEXT", false, 0));
        _columnsNotificacoes.put("entidadeRelacionada", new TableInfo.Column("entidadeRelacionada", "TEXT", false, 0));
        _columnsNotificacoes.put("idEntidadeRelacionada", new TableInfo.Column("idEntidadeRelacionada", "INTEGER", false, 0));
        _columnsNotificacoes.put("visto", new TableInfo.Column("visto", "INTEGER", true, 0));
        _columnsNotificacoes.put("show", new TableInfo.Column("show", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificacoes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificacoes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificacoes = new TableInfo("notificacoes", _columnsNotificacoes, _foreignKeysNotificacoes, _indicesNotificacoes);
        final TableInfo _existingNotificacoes = TableInfo.read(_db, "notificacoes");
        if (! _infoNotificacoes.equals(_existingNotificacoes)) {
          throw new IllegalStateException("Migration didn't properly handle notificacoes(br.com.ixnorio.igreja.notificacao.Notificacao).\n"
                  + " Expected:\n" + _infoNotificacoes + "\n"
                  + " Found:\n" + _existingNotificacoes);
        }
        // These checks mirror the insert in IgrejaDao_Impl: seven columns, with
        // codigoMetodoPagamento, idGatewayPagamento and both REAL fee columns NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsMetodos = new HashMap<String, TableInfo.Column>(7);
        _columnsMetodos.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMetodos.put("codigoMetodoPagamento", new TableInfo.Column("codigoMetodoPagamento", "TEXT", true, 0));
        _columnsMetodos.put("descricaoMetodoPagamento", new TableInfo.Column("descricaoMetodoPagamento", "TEXT", false, 0));
        _columnsMetodos.put("idGatewayPagamento", new TableInfo.Column("idGatewayPagamento", "INTEGER", true, 0));
        _columnsMetodos.put("chavePublicaGatewayPagamento", new TableInfo.Column("chavePublicaGatewayPagamento", "TEXT", false, 0));
        _columnsMetodos.put("valorTaxaFixaTransacao", new TableInfo.Column("valorTaxaFixaTransacao", "REAL", true, 0));
        _columnsMetodos.put("percentualTaxaVariavel", new TableInfo.Column("percentualTaxaVariavel", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMetodos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMetodos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMetodos = new TableInfo("metodos", _columnsMetodos, _foreignKeysMetodos, _indicesMetodos);
        final TableInfo _existingMetodos = TableInfo.read(_db, "metodos");
        if (! _infoMetodos.equals(_existingMetodos)) {
          throw new IllegalStateException("Migration didn't properly handle metodos(br.com.ixnorio.igreja.igreja.GatewayPagamento).\n"
                  + " Expected:\n" + _infoMetodos + "\n"
                  + " Found:\n" + _existingMetodos);
        }
      }
    }, "10d9d2d69340bf39d19f874d146b7659", "9fd644f91a87917e676f29aa78075980");
    // The helper gets the database name and the callback above. The factory from the configuration
    // creates the actual SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the CREATE TABLE statements so that change notifications reach
    // observers of each table.
    return new InvalidationTracker(this, "planos","menu","notificacoes","metodos");
  }

  @Override
  public void clearAllTables() {
    // A call on the main thread is refused before any SQL runs.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together; if one throws, none of them are kept.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `planos`");
      _db.execSQL("DELETE FROM `menu`");
      _db.execSQL("DELETE FROM `notificacoes`");
      _db.execSQL("DELETE FROM `metodos`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs even after a failed delete. SQLite cannot VACUUM inside a
      // transaction, so when the caller still holds an outer transaction (inTransaction is true)
      // the space is not reclaimed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PlanosDao planosDao() {
    // The fast path skips the lock once the DAO exists. Inside the lock the check repeats, so two
    // racing threads still share a single PlanosDao_Impl.
    if (_planosDao != null) {
      return _planosDao;
    } else {
      synchronized(this) {
        if(_planosDao == null) {
          _planosDao = new PlanosDao_Impl(this);
        }
        return _planosDao;
      }
    }
  }

  @Override
  public MenuDao menuDao() {
    // This uses the same lazy, locked creation as planosDao, yielding one MenuDao_Impl per
    // database.
    if (_menuDao != null) {
      return _menuDao;
    } else {
      synchronized(this) {
        if(_menuDao == null) {
          _menuDao = new MenuDao_Impl(this);
        }
        return _menuDao;
      }
    }
  }

  @Override
  public NotificacoesDao notificacoesDao() {
    // This uses the same lazy, locked creation, yielding one NotificacoesDao_Impl per database.
    if (_notificacoesDao != null) {
      return _notificacoesDao;
    } else {
      synchronized(this) {
        if(_notificacoesDao == null) {
          _notificacoesDao = new NotificacoesDao_Impl(this);
        }
        return _notificacoesDao;
      }
    }
  }

  @Override
  public IgrejaDao igrejaDao() {
    // This uses the same lazy, locked creation, yielding one IgrejaDao_Impl that shares this
    // database's transactions.
    if (_igrejaDao != null) {
      return _igrejaDao;
    } else {
      synchronized(this) {
        if(_igrejaDao == null) {
          _igrejaDao = new IgrejaDao_Impl(this);
        }
        return _igrejaDao;
      }
    }
  }
}

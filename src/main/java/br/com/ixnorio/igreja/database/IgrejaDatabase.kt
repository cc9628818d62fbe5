/*
 * Defines the Room database for the menu, notification, payment-method and plan entities at schema
 * version 7, and exposes one DAO for each area. getDatabase builds a single shared instance the
 * first time it is called and returns that same instance afterwards. When an older file opens,
 * Room chains the migrations below one step at a time up to version 7.
 */
package br.com.ixnorio.igreja.database

import android.content.Context
import android.database.sqlite.SQLiteException
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import br.com.ixnorio.igreja.igreja.GatewayPagamento
import br.com.ixnorio.igreja.main.ItemMenu
import br.com.ixnorio.igreja.notificacao.Notificacao
import br.com.ixnorio.igreja.plano.Plano

@Database(
    entities = [ ItemMenu::class,
        Notificacao::class, GatewayPagamento::class, Plano::class],
    version = 7,
    exportSchema = false
)
/**
 * Every entity and DAO in this database can use these converters, so Date fields become formatted
 * text and List<Int> fields become JSON text.
 */
@TypeConverters(DateConverter::class, IntListConverter::class)
abstract class IgrejaDatabase : RoomDatabase() {

    abstract fun planosDao() : PlanosDao
    abstract fun menuDao() : MenuDao
    abstract fun notificacoesDao() : NotificacoesDao
    abstract fun igrejaDao() : IgrejaDao

    companion object {
        /**
         * Volatile makes an instance written by one thread visible to the unlocked first check in
         * other threads.
         */
        @Volatile
        private var instance: IgrejaDatabase? = null

        fun getDatabase(context: Context): IgrejaDatabase {
            // The outer check skips locking once the instance exists. The inner check stops a
            // thread that waited on the lock from building a second database.
            if (instance == null) {
                synchronized(IgrejaDatabase::class.java) {
                    if (instance == null) {
                        // Using the application context keeps the singleton from holding on to an
                        // Activity. Room runs the listed migrations in sequence, so a version 4
                        // file runs 4→5, 5→6 and then 6→7.
                        instance = Room.databaseBuilder(
                            context.applicationContext,
                            IgrejaDatabase::class.java, "igrejaDatabase")
                            .addMigrations(
                                MIGRATION_2_3,
                                MIGRATION_3_4,
                                MIGRATION_4_5,
                                MIGRATION_5_6,
                                MIGRATION_6_7)
                            .build()
                    }
                }
            }
            // The block above has always assigned instance by this point, and nothing in this
            // class sets it back to null.
            return instance!!
        }

        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d("IgrejaDatabase", "migrate 2 3")
                // Without IF EXISTS, this statement throws if evento is absent, and the upgrade
                // then stops.
                database.execSQL("DROP TABLE evento")
            }
        }

        val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d("IgrejaDatabase", "migrate 3 4")
                // These columns must match ItemMenu as it was before nomeEspanhol was added, or
                // Room's post-migration schema check rejects the table.
                database.execSQL("CREATE TABLE IF NOT EXISTS `menu` (`id` INTEGER NOT NULL, `codigo` TEXT, `url` TEXT, `nomeIngles` TEXT, `nomePortuguesBrasil` TEXT, `ordem` INTEGER NOT NULL, `image` TEXT, `flagAtivo` INTEGER NOT NULL, `flagWebView` INTEGER, `flagRequerAutenticacao` INTEGER, PRIMARY KEY(`id`))")
            }
        }

        val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates the table behind the Notificacao entity; IF NOT EXISTS leaves an
                // existing notificacoes table untouched.
                database.execSQL("CREATE TABLE IF NOT EXISTS `notificacoes` (`visto` INTEGER NOT NULL, `show` INTEGER NOT NULL, `id` INTEGER NOT NULL, `dataCadastro` TEXT, `topico` TEXT, `titulo` TEXT, `corpo` TEXT, `dados` TEXT, `entidadeRelacionada` TEXT, `idEntidadeRelacionada` INTEGER, PRIMARY KEY(`id`))")
            }
        }

        val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates the metodos table that IgrejaDao reads and writes; id is assigned
                // automatically by AUTOINCREMENT.
                database.execSQL("CREATE TABLE IF NOT EXISTS `metodos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `codigoMetodoPagamento` TEXT NOT NULL, `descricaoMetodoPagamento` TEXT, `idGatewayPagamento` INTEGER NOT NULL, `chavePublicaGatewayPagamento` TEXT, `valorTaxaFixaTransacao` REAL NOT NULL, `percentualTaxaVariavel` REAL NOT NULL)")
            }
        }

        val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // the column may already exist on some installs
                try {
                    database.execSQL("ALTER TABLE `menu` ADD COLUMN `nomeEspanhol` TEXT")
                } catch (e: SQLiteException) {
                    // Catching the error lets the migration finish and version 7 be recorded when
                    // the column already exists.
                    e.printStackTrace()
                }
            }
        }
    }
}

/*
 * Room access to the stored app menu: inserts overwrite rows that have the same key,
 * deleteAllItensMenu empties the table, and getMenu returns the rows sorted by ordem.
 */
package br.com.ixnorio.igreja.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.ixnorio.igreja.main.ItemMenu

@Dao
interface MenuDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAllItensMenu(itensMenu: List<ItemMenu>): List<Long>

    @Query("DELETE from menu")
    fun deleteAllItensMenu()

    @Query("SELECT * FROM menu ORDER BY ordem")
    fun getMenu(): List<ItemMenu>
}

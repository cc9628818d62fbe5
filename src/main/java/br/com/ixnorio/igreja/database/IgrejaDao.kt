/*
 * Room data access for the metodos table, which holds GatewayPagamento rows: bulk insert, read all
 * rows, clear all rows.
 */
package br.com.ixnorio.igreja.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.ixnorio.igreja.igreja.GatewayPagamento

@Dao
interface IgrejaDao {
    // metodos pagamento
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insertAllMetodosPagamento(itens: List<GatewayPagamento>): List<Long>

    @Query("SELECT * FROM metodos")
    fun getMetodosPagamentoDisponiveis(): List<GatewayPagamento>

    @Query("DELETE FROM metodos")
    fun deleteAllMetodosPagamentoDisponiveis()
}

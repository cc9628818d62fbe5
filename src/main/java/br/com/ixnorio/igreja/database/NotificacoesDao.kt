/*
 * Room access to stored notifications. getNotificacoes returns observable LiveData, so the visto
 * updates below reach observers without a manual re-query.
 */
package br.com.ixnorio.igreja.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.ixnorio.igreja.notificacao.Notificacao

@Dao
interface NotificacoesDao {
    /**
     * IGNORE keeps a row already stored under the same key as it is, so reinserting fetched
     * notifications leaves its stored visto value in place.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAllNotificacoes(notificacoes: List<Notificacao>)

    @Query("UPDATE notificacoes SET visto = :visto WHERE id = :id")
    fun setNotificacaoVisualizada(id: Int, visto: Boolean)

    @Query("UPDATE notificacoes SET visto = :visto")
    fun setTodasNotificacoesVisualizadas(visto: Boolean)

    @Query("SELECT * FROM notificacoes ORDER BY id DESC")
    fun getNotificacoes(): LiveData<List<Notificacao>>
}

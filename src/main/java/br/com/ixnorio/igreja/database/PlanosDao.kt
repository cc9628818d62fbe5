package br.com.ixnorio.igreja.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import br.com.ixnorio.igreja.plano.Plano

@Dao
interface PlanosDao {
    @Insert
    fun addPlano(plano: Plano) : Long

    @Update
    fun updatePlano(plano: Plano)

    @Delete
    fun deletePlano(plano: Plano)

    /**
     * This runs synchronously and must be called off the main thread; it returns null when no
     * plan has the id.
     */
    @Query("SELECT * FROM planos WHERE id =:id")
    fun getPlano(id : Int) : Plano?

    /**
     * The LiveData query runs on Room's executor and emits again whenever the planos table
     * changes.
     */
    @Query("SELECT * FROM planos")
    fun getPlanos(): LiveData<List<Plano>>
}

package br.com.ixnorio.igreja.plano

import android.content.Context
import androidx.lifecycle.LiveData
import br.com.ixnorio.igreja.database.IgrejaDatabase
import br.com.ixnorio.igreja.database.PlanosDao
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PlanosRepository(val context : Context) {

    private val database : IgrejaDatabase = IgrejaDatabase.getDatabase(context)
    private val planosDao : PlanosDao = database.planosDao()

    val planos : LiveData<List<Plano>> = planosDao.getPlanos()

    /**
     * Writes run through doAsync, so they return before the change is stored. The new row's id is
     * handed to callback on the main thread.
     */
    fun addPlano(plano : Plano, callback : (id : Int) -> Unit = {}) {
        context.doAsync {
            val id = planosDao.addPlano(plano).toInt()
            uiThread { callback(id) }
        }
    }

    fun removePlano(plano : Plano) {
        context.doAsync {
            planosDao.deletePlano(plano)
        }
    }
}

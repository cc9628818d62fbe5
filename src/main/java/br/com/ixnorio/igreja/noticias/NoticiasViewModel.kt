/*
 * Passes news requests on to a NoticiasRepository built with the Application. It hands each result
 * unchanged to the caller's callback.
 */
package br.com.ixnorio.igreja.noticias

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class NoticiasViewModel(application: Application) : AndroidViewModel(application) {

    var repository: NoticiasRepository = NoticiasRepository(application)
    val noticias = MutableLiveData<Noticia>()

    /**
     * A null list from the repository reaches the callback as null; NoticiasActivity shows its
     * failure message in that case.
     */
    fun getNoticias(context: Context, callback: (List<Noticia>?) -> Unit) {
        repository.getNoticias { noticias -> callback(noticias) }
    }

    fun getNoticia(context: Context, noticiaID: Int, callback: (Noticia?) -> Unit) {
        repository.getNoticia(noticiaID) { noticia -> callback(noticia) }
    }
}

/*
 * Forwards each request unchanged to one MinisteriosRepository, so activities share its API
 * service and token for the life of this ViewModel.
 */
package br.com.ixnorio.igreja.ministerios

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import br.com.ixnorio.igreja.projetos.ProjetoSocial

class MinisteriosViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built with the application context, so keeping it in the ViewModel does not hold an
     * activity.
     */
    var repository = MinisteriosRepository(getApplication<Application>())
    val ministerios = MutableLiveData<Ministerio>()

    fun getMinisterios(context: Context, callback: (List<Ministerio>?) -> Unit) {
        repository.getMinisterios(callback)
    }

    fun getMinisterio(context: Context, ministerioID: Int, callback: (Ministerio?) -> Unit) {
        repository.getMinisterio(ministerioID, callback)
    }

    fun getProjetoSocial(projetoID: Int, callback: (ProjetoSocial?) -> Unit) {
        repository.getProjetoSocial(projetoID, callback)
    }
}

/*
 * Passes the three repository lookups to the UI unchanged. It uses one CultosRepository built from
 * the Application, so the repository lasts as long as this ViewModel.
 */
package br.com.ixnorio.igreja.cultos

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class CultosViewModel(application: Application) :
    AndroidViewModel(application) {

    private val repository = CultosRepository(application)

    fun getAoVivo(callback: (ResponseAoVivo?) -> Unit) {
        repository.getAoVivo(callback)
    }

    fun getCultos(callback: (List<Culto>?) -> Unit) {
        repository.getCultos(callback)
    }

    fun getCulto(idCulto: Int, callback: (Culto?) -> Unit) {
        repository.getCulto(idCulto, callback)
    }

}

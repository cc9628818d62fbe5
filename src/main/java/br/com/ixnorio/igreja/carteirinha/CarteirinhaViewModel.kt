/*
 * Passes card fetches and saves straight to one repository, built from the application context so
 * it does not hold a reference to an activity.
 */
package br.com.ixnorio.igreja.carteirinha

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class CarteirinhaViewModel(application: Application): AndroidViewModel(application) {

    var repository = CarteirinhaRepository(getApplication())

    fun getCarteirinha(idMatricula: String, callback: (Carteirinha?)->Unit) {
        repository.getCarteirinha(idMatricula, callback)
    }

    fun salvarCarteirinha(carteirinha: Carteirinha) {
        repository.salvarCarteirinha(carteirinha)
    }
}

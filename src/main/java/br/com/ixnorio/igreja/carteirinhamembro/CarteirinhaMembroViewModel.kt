/*
 * Forwards card requests unchanged to a repository it builds from the application context; the
 * callback receives the repository's list or null.
 */
package br.com.ixnorio.igreja.carteirinhamembro

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class CarteirinhaMembroViewModel(application: Application) : AndroidViewModel(application) {
    var repository: CarteirinhaMembroRepository = CarteirinhaMembroRepository(application)

    fun getCarteirinhaMembro(callback: (List<CarteirinhaMembro>?) -> Unit) = repository.getCarteirinhaMembro {
        callback(it)
    }
}

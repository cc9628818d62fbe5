/*
 * Fetches a card from ApiCarteirinha using a registration number and the stored user's id, and
 * keeps a card in Prefs. The API client is built lazily on the first fetch. Every outcome reaches
 * the caller through one callback that takes a nullable card.
 */
package br.com.ixnorio.igreja.carteirinha

import android.content.Context
import br.com.ixnorio.igreja.api.ApiCarteirinha
import br.com.ixnorio.igreja.utils.Prefs
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CarteirinhaRepository(val context: Context): AnkoLogger {

    private val prefs = Prefs(context)
    private val apiService: ApiCarteirinha by lazy {
        ApiCarteirinha.create(context)
    }

    fun getCarteirinha(idMatricula: String, callback: (Carteirinha?)->Unit) {
        // If no user is stored in prefs, 0 is sent as the user id; enqueue makes the call
        // asynchronous, so the callback runs later.
        apiService.getCarteirinha(idMatricula, prefs.usuario?.id ?: 0).enqueue(object: Callback<Carteirinha>{
            override fun onFailure(call: Call<Carteirinha>, t: Throwable) {
                println("FALHOU CARTEIRINHA")
                callback(null)
                t.printStackTrace()
            }

            override fun onResponse(call: Call<Carteirinha>, response: Response<Carteirinha>) {
                // A non-successful response and an empty body both become null, just like a
                // network failure, so callers cannot tell these cases apart.
                val carteirinha = if (response.isSuccessful) response.body() else null
                info { "carteirinha response = $carteirinha" }
                callback(carteirinha)
            }

        })
    }

    fun salvarCarteirinha(carteirinha: Carteirinha) {
        prefs.carteirinha = carteirinha
    }
}

/*
 * Fetches the member cards of the user stored in Prefs and hands the list, or null, to a callback.
 * Retrofit's enqueue runs the request asynchronously, so the callback fires later, on the main
 * thread on Android.
 */
package br.com.ixnorio.igreja.carteirinhamembro

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.ResponseCarteirinhaMembro
import br.com.ixnorio.igreja.utils.Prefs

import org.jetbrains.anko.AnkoLogger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CarteirinhaMembroRepository(val context: Context) : AnkoLogger {

    private val apiService: API by lazy { API.create() }
    private val prefs = Prefs(context)

    fun getCarteirinhaMembro(callback: (List<CarteirinhaMembro>?) -> Unit) {
        val token = "Bearer ${prefs.token}"
        // If no user is stored, the request falls back to id 0.
        val usuarioId = prefs.usuario?.id ?: 0

        apiService.getCarteirinhaMembro(token, usuarioId).enqueue(object : Callback<ResponseCarteirinhaMembro> {

            override fun onResponse(call: Call<ResponseCarteirinhaMembro>, response: Response<ResponseCarteirinhaMembro>) {
                // body() is null for non-2xx responses, so those responses also reach the callback
                // as null.
                callback(response.body()?.usuarioCarteirinhas)
            }

            override fun onFailure(call: Call<ResponseCarteirinhaMembro>, t: Throwable) {
                callback(null)
                t.printStackTrace()
            }
        })
    }
}

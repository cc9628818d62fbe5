/*
 * Fetches worship-service data from the API through asynchronous Retrofit calls, each sent with a
 * bearer header built from Prefs, and reports the results through Kotlin callbacks. Each method
 * enqueues one call. On a network failure it prints the stack trace and passes null. On any HTTP
 * response it passes the parsed body, or part of it, which can itself be null.
 */
package br.com.ixnorio.igreja.cultos

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.utils.Prefs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CultosRepository(val context: Context) {

    private val apiService: API = API.create()
    private val prefs = Prefs(context)
    /**
     * The header string is built once when the repository is constructed, so later changes to the
     * stored token do not reach this instance.
     */
    private val token = "Bearer ${prefs.token}"

    fun getAoVivo(callback: (ResponseAoVivo?) -> Unit) {
        apiService.getAoVivo(token).enqueue(object : Callback<ResponseAoVivo> {
            override fun onFailure(call: Call<ResponseAoVivo>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseAoVivo>, response: Response<ResponseAoVivo>) {
                // Retrofit gives a null body for non-success status codes, so HTTP errors also
                // reach the caller as null.
                callback(response.body())
            }
        })
    }

    fun getCultos(callback: (List<Culto>?) -> Unit) {
        apiService.getCultos(token).enqueue(object : Callback<ResponseCultos> {
            override fun onFailure(call: Call<ResponseCultos>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseCultos>, response: Response<ResponseCultos>) {
                // This passes only the list, and gives null if either the body or its list is
                // missing.
                callback(response.body()?.cultos)
            }
        })
    }

    fun getCulto(idCulto: Int, callback: (Culto?) -> Unit) {
        apiService.getCulto(token, idCulto).enqueue(object : Callback<Culto> {
            override fun onResponse(call: Call<Culto>, response: Response<Culto>) {
                // A Culto whose id is 0 is treated as not found. For example, a body with id 0
                // yields callback(null).
                callback(response.body()?.run { if (id == 0) null else this })
            }

            override fun onFailure(call: Call<Culto>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

        })
    }

}

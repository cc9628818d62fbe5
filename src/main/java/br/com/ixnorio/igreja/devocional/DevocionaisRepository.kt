/*
 * Turns the two Retrofit calls of the API service into callbacks that receive a model or null.
 * Each call is enqueued, so the caller returns at once and the answer arrives later on Retrofit's
 * callback executor. A network failure prints its stack trace and yields null. An HTTP error
 * response has a null body(), so it also yields null.
 */
package br.com.ixnorio.igreja.devocional

import android.content.Context
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.createApiService
import br.com.ixnorio.igreja.utils.Prefs
import org.jetbrains.anko.AnkoLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DevocionaisRepository(val context: Context) : AnkoLogger {

    /**
     * The service is created once, on the first request.
     */
    private val apiService: API by lazy {
        createApiService()
    }

    private val prefs = Prefs(context)

    /**
     * Fixed when the repository is built, so a token saved to Prefs later is not sent by this
     * instance.
     */
    private val token = "Bearer ${prefs.token}"

    fun getDevocionais(callback: (List<Devocional>?) -> Unit) {

        apiService.getDevocinais(token).enqueue(object : Callback<Devocionais> {
            override fun onFailure(call: Call<Devocionais>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<Devocionais>, response: Response<Devocionais>) {
                val devocionais = response.body()
                callback(devocionais?.devocionais)
            }
        })

    }

    fun getDevocional(devocionalID: Int, callback: (Devocional?) -> Unit) {

        apiService.getDevocional(token, devocionalID).enqueue(object : Callback<Devocional> {
            override fun onFailure(call: Call<Devocional>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<Devocional>, response: Response<Devocional>) {
                val devocional = response.body()
                // A body with id 0 becomes null. A null body gives a null id, which is not 0, so
                // response.body() is passed, and that is null as well.
                callback(if (devocional?.id != 0) response.body() else null)
            }
        })

    }

}

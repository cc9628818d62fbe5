/*
 * Fetches the news list or a single item from the server and hands it to the caller's callback.
 * Both calls send the same bearer token, which is read from Prefs once, when the repository is
 * built. A network failure and an answer without a body (Retrofit gives no body for a non-2xx
 * status) both reach the callback as null, so the caller cannot tell them apart.
 */
package br.com.ixnorio.igreja.noticias

import android.content.Context
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.createApiService
import br.com.ixnorio.igreja.utils.Prefs
import org.jetbrains.anko.AnkoLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NoticiasRepository(val context: Context) : AnkoLogger {

    /**
     * Built on first use, so creating the repository does not build the client.
     */
    private val apiService: API by lazy {
        createApiService()
    }

    private val prefs = Prefs(context)

    /**
     * Read once here; a token saved to Prefs later is not seen by this instance.
     */
    private val token = "Bearer ${prefs.token}"

    fun getNoticias(callback: (List<Noticia>?) -> Unit) {

        apiService.getNoticias(token).enqueue(object : Callback<List<Noticia>> {
            override fun onFailure(call: Call<List<Noticia>>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<List<Noticia>>, response: Response<List<Noticia>>) {
                // Null when the status is not 2xx.
                callback(response.body())
            }
        })

    }

    fun getNoticia(noticiaID: Int, callback: (Noticia?) -> Unit) {

        apiService.getNoticia(token, noticiaID).enqueue(object : Callback<Noticia> {
            override fun onFailure(call: Call<Noticia>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<Noticia>, response: Response<Noticia>) {
                // Null for a non-2xx answer, the same as a failure.
                callback(response.body())
            }
        })

    }

}

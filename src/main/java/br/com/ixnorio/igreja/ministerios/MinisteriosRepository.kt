/*
 * Wraps the Retrofit API service for ministries and social projects. Each method enqueues an
 * asynchronous call carrying the bearer token. It then hands the decoded body, or null, to the
 * caller's callback exactly once. The service is created lazily on the first request.
 */
package br.com.ixnorio.igreja.ministerios

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.createApiService
import br.com.ixnorio.igreja.projetos.ProjetoSocial
import br.com.ixnorio.igreja.utils.Prefs

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MinisteriosRepository(val context: Context) : AnkoLogger {

    private val apiService: API by lazy { createApiService() }
    private val prefs = Prefs(context)
    /**
     * The token is read from Prefs once, when the repository is built. A token saved later is not
     * seen by this instance.
     */
    private val token = "Bearer ${prefs.token}"

    fun getMinisterios(callback: (List<Ministerio>?) -> Unit) {
        apiService.getMinisterios(token).enqueue(object : Callback<List<Ministerio>> {
            // Runs on network or conversion failure. The caller gets null, the same value as an
            // empty-bodied response.
            override fun onFailure(call: Call<List<Ministerio>>, t: Throwable) {
                t.printStackTrace()
                callback(null)
                info("on failure // ")
            }

            override fun onResponse(
                call: Call<List<Ministerio>>,
                response: Response<List<Ministerio>>
            ) {
                // Retrofit returns a null body for non-2xx responses. An HTTP error therefore
                // reaches the caller as null, indistinguishable from a failure.
                callback(response.body())
                info(" on response")
            }
        })
    }

    fun getMinisterio(ministerioID: Int, callback: (Ministerio?) -> Unit) {
        apiService.getMinisterio(token, ministerioID).enqueue(object : Callback<Ministerio> {
            override fun onFailure(call: Call<Ministerio>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<Ministerio>, response: Response<Ministerio>) {
                callback(response.body())
            }
        })
    }

    fun getProjetoSocial(projetoID: Int, callback: (ProjetoSocial?) -> Unit) {
        apiService.getProjetoSocial(token, projetoID).enqueue(object : Callback<ProjetoSocial> {
            override fun onFailure(call: Call<ProjetoSocial>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ProjetoSocial>, response: Response<ProjetoSocial>) {
                callback(response.body())
            }
        })
    }
}

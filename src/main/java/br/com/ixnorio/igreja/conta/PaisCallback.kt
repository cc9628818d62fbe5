package br.com.ixnorio.igreja.conta

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands on the country list; null on failure or an error answer.
 */
internal class PaisCallback(private val callback: (List<ObjetoSpinnerPais>?) -> Unit) : Callback<ResponsePais> {

    override fun onFailure(call: Call<ResponsePais>, t: Throwable) {
        t.printStackTrace()
        callback(null)
    }

    override fun onResponse(call: Call<ResponsePais>, response: Response<ResponsePais>) {
        callback(response.body()?.paises)
    }
}

package br.com.ixnorio.igreja.conta

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands on the occupation options; null on failure or an error answer.
 */
internal class OcupacoesCallback(private val callback: (List<ObjetoSpinner>?) -> Unit) : Callback<ResponseOcupacoes> {

    override fun onFailure(call: Call<ResponseOcupacoes>, t: Throwable) {
        t.printStackTrace()
        callback(null)
    }

    override fun onResponse(call: Call<ResponseOcupacoes>, response: Response<ResponseOcupacoes>) {
        callback(response.body()?.ocupacoes)
    }
}

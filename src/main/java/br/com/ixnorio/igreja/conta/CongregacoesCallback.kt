/*
 * Adapts a Retrofit callback into a plain lambda that receives the congregations list.
 */
package br.com.ixnorio.igreja.conta

import br.com.ixnorio.igreja.api.ResponseCongregacoes
import br.com.ixnorio.igreja.congregacao.Congregacao
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands on the church's congregations; null on failure or an error answer.
 */
internal class CongregacoesCallback(private val callback: (List<Congregacao>?) -> Unit) : Callback<ResponseCongregacoes> {

    override fun onFailure(call: Call<ResponseCongregacoes>, t: Throwable) {
        t.printStackTrace()
        callback(null)
    }

    override fun onResponse(call: Call<ResponseCongregacoes>, response: Response<ResponseCongregacoes>) {
        // An error answer has no parsed body, so it also yields null. A successful answer without
        // the field gives null too.
        callback(response.body()?.congregacoes)
    }
}

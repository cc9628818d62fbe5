package br.com.ixnorio.igreja.conta

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands on the marital-status options; null on failure or an error answer.
 */
internal class EstadoCivilCallback(private val callback: (List<ObjetoSpinner>?) -> Unit) : Callback<ResponseEstadoCivil> {

    override fun onFailure(call: Call<ResponseEstadoCivil>, t: Throwable) {
        t.printStackTrace()
        callback(null)
    }

    override fun onResponse(call: Call<ResponseEstadoCivil>, response: Response<ResponseEstadoCivil>) {
        callback(response.body()?.estadosCivis)
    }
}

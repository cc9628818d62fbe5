package br.com.ixnorio.igreja.conta

import br.com.ixnorio.igreja.api.ResponseUsuarios
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands on the first user found by e-mail; nothing is handed on when none is found or the call
 * fails.
 */
internal class VisitanteCallback(private val callback: (Usuario) -> Unit) : Callback<ResponseUsuarios> {

    override fun onFailure(call: Call<ResponseUsuarios>, t: Throwable) {
        t.printStackTrace()
    }

    override fun onResponse(call: Call<ResponseUsuarios>, response: Response<ResponseUsuarios>) {
        response.body()?.usuarios?.firstOrNull()?.let(callback)
    }
}

package br.com.ixnorio.igreja.conta

import br.com.ixnorio.igreja.api.ResponseUsuarios
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands on the church's users; an empty list on failure or an error answer.
 */
internal class UsuariosCallback(private val callback: (List<Usuario>) -> Unit) : Callback<ResponseUsuarios> {

    override fun onFailure(call: Call<ResponseUsuarios>, t: Throwable) {
        t.printStackTrace()
        callback(emptyList())
    }

    override fun onResponse(call: Call<ResponseUsuarios>, response: Response<ResponseUsuarios>) {
        callback(response.body()?.usuarios ?: emptyList())
    }
}

/** The users found by the search. */
internal typealias VisitantesCallback = UsuariosCallback

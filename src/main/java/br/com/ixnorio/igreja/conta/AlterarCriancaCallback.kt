package br.com.ixnorio.igreja.conta

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Ends the edit of a child.
 * On success the stored user is read back from the server first, so the lists built from it
 * show the change.
 */
internal class AlterarCriancaCallback(
    private val repository: UsuarioRepository,
    private val callback: (Boolean) -> Unit
) : Callback<FilhoUsuario> {

    override fun onFailure(call: Call<FilhoUsuario>, t: Throwable) {
        t.printStackTrace()
        callback(false)
    }

    override fun onResponse(call: Call<FilhoUsuario>, response: Response<FilhoUsuario>) {
        if (response.isSuccessful) {
            repository.getUser { _, _ -> callback(true) }
        } else {
            callback(false)
        }
    }
}

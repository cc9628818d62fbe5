package br.com.ixnorio.igreja.conta

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Ends the deletion of a child.
 * On success the stored user is read back from the server first, so the lists built from it
 * show the change.
 */
internal class DeletarCriancaCallback(
    private val repository: UsuarioRepository,
    private val callback: (Boolean) -> Unit
) : Callback<br.com.ixnorio.igreja.api.Response> {

    override fun onFailure(call: Call<br.com.ixnorio.igreja.api.Response>, t: Throwable) {
        t.printStackTrace()
        callback(false)
    }

    override fun onResponse(call: Call<br.com.ixnorio.igreja.api.Response>, response: Response<br.com.ixnorio.igreja.api.Response>) {
        if (response.isSuccessful) {
            repository.getUser { _, _ -> callback(true) }
        } else {
            callback(false)
        }
    }
}

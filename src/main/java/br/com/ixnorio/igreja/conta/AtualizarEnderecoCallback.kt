package br.com.ixnorio.igreja.conta

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Ends the edit of an address.
 * On success the stored user is read back from the server first, so the lists built from it
 * show the change.
 */
internal class AtualizarEnderecoCallback(
    private val repository: UsuarioRepository,
    private val callback: (Boolean) -> Unit
) : Callback<EnderecoUsuario> {

    override fun onFailure(call: Call<EnderecoUsuario>, t: Throwable) {
        t.printStackTrace()
        callback(false)
    }

    override fun onResponse(call: Call<EnderecoUsuario>, response: Response<EnderecoUsuario>) {
        if (response.isSuccessful) {
            repository.getUser { _, _ -> callback(true) }
        } else {
            callback(false)
        }
    }
}

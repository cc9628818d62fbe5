package br.com.ixnorio.igreja.conta

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Ends a change of the user's data on the server.
 * On success the stored user is read back from the server first, so the lists built from it
 * show the change.
 */
internal class RecarregaUsuarioCallback<T>(
    private val repository: UsuarioRepository,
    private val callback: (Boolean) -> Unit
) : Callback<T> {

    override fun onFailure(call: Call<T>, t: Throwable) {
        t.printStackTrace()
        callback(false)
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            repository.getUser { _, _ -> callback(true) }
        } else {
            callback(false)
        }
    }
}

/** The missing personal data (phone, CPF, birth date). */
internal typealias AtualizaDadosCallback = RecarregaUsuarioCallback<br.com.ixnorio.igreja.api.Response>
internal typealias CadastrarCriancaCallback = RecarregaUsuarioCallback<FilhoUsuario>
internal typealias AlterarCriancaCallback = RecarregaUsuarioCallback<FilhoUsuario>
internal typealias DeletarCriancaCallback = RecarregaUsuarioCallback<br.com.ixnorio.igreja.api.Response>
internal typealias CadastrarEnderecoCallback = RecarregaUsuarioCallback<EnderecoUsuario>
internal typealias AtualizarEnderecoCallback = RecarregaUsuarioCallback<EnderecoUsuario>
internal typealias DeletarEnderecoCallback = RecarregaUsuarioCallback<br.com.ixnorio.igreja.api.Response>

package br.com.ixnorio.igreja.conta

import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands on the user's saved cards; an empty list on failure or an error answer.
 */
internal class CartoesUsuarioCallback(private val callback: (List<CartaoUsuario>) -> Unit) : Callback<List<CartaoUsuario>> {

    override fun onFailure(call: Call<List<CartaoUsuario>>, t: Throwable) {
        t.printStackTrace()
        callback(emptyList())
    }

    override fun onResponse(call: Call<List<CartaoUsuario>>, response: Response<List<CartaoUsuario>>) {
        callback(response.body() ?: emptyList())
    }
}

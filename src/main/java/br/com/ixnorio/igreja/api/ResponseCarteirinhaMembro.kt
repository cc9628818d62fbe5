/*
 * Gson wrapper for a list of member cards, which may be absent.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.carteirinhamembro.CarteirinhaMembro

data class ResponseCarteirinhaMembro(
    val usuarioCarteirinhas: List<CarteirinhaMembro>?
)

/*
 * Serializable record of a user's saved card, so it can be stored in Intent extras.
 */
package br.com.ixnorio.igreja.pagamento

import java.io.Serializable

data class CartaoUsuario (
    val id: Int,
    val token: String,
    val cartao: String,
    val nome: String,
    val validade: String,
    val idGatewayPagamento: Int
): Serializable

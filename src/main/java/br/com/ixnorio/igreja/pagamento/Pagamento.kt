/*
 * Bundles payment method and amount; the card and salvarCartao fields default to null.
 */
package br.com.ixnorio.igreja.pagamento

data class Pagamento(val metodoPagamento: String, val valor: Float, val cartao : CartaoPagamento? = null, val salvarCartao: Boolean? = null)

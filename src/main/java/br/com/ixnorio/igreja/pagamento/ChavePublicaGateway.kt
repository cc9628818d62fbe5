/*
 * Pairs a record id with a public key string that may be null.
 */
package br.com.ixnorio.igreja.pagamento

data class ChavePublicaGateway(val id : Int, val chavePublicaGatewayPagamento : String?)

/*
 * Pairs a record id with a url string that may be null.
 */
package br.com.ixnorio.igreja.pagamento

data class QrCodePagamento(val id : Int, val url : String?)

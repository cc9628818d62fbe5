/*
 * Holds one cell request: an id plus nullable type, state and reason.
 */
package br.com.ixnorio.igreja.celula

data class SolicitacaoCelula (
        val id: Int,
        val tipo: String?,
        val estado: String?,
        val motivo: String?
)

package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.celula.SolicitacaoCelula

/**
 * Also parsed from an error body, where only message is set.
 */
data class ResponseSolicitacaoCelula(
    val solicitacao: SolicitacaoCelula?,
    val message: String?
)

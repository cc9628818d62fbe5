/*
 * Gson wrapper for the study list of a meeting report, which may be null.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.celula.EstudoReportarReuniao

data class ResponseEstudo(
    val estudos: List<EstudoReportarReuniao>?
)

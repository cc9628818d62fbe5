package br.com.ixnorio.igreja.celula

/**
 * A visitor as a meeting report sends it: the visitor's user id.
 */
data class VisitanteReportarReuniao(
    val usuario: Int?
)

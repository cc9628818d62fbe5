package br.com.ixnorio.igreja.celula

import java.util.Date

/**
 * A meeting report as the form builds it; CelulaRepository turns it into the request body.
 * estudo and anfitriao are ids; flagAssunto (a study-based meeting) is only read by the form's
 * validation and is not sent.
 */
data class ReportarReuniao(
    val data: Date?,
    val flagAconteceu: Boolean?,
    val motivo: String?,
    val horarioInicio: Date?,
    val horarioTermino: Date?,
    val estudo: Int?,
    val descricaoTemaLivre: String?,
    val flagHouveOferta: Boolean?,
    val oferta: String?,
    val notaAvaliacao: Int?,
    val acontecimento: String?,
    val anfitriao: Int?,
    val local: String?,
    val listaPresenca: List<Presenca>?,
    val visitantes: List<VisitanteReportarReuniao>?,
    val flagAssunto: Boolean?
)

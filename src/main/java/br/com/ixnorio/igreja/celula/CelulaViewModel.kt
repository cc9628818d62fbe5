/*
 * Serves cell group data to screens by handing each request to a single CelulaRepository and
 * passing the caller's callback through unchanged. Results arrive only through those callbacks,
 * and the view model keeps no result state of its own, so each caller decides what to do with its
 * answer.
 */
package br.com.ixnorio.igreja.celula

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class CelulaViewModel(
    application: Application
) : AndroidViewModel(application) {

    val app = application
    /**
     * Built once per view model from the application, so it lives as long as the view model rather
     * than any single screen.
     */
    val repository = CelulaRepository(application)

    fun getCelulas(callback: (List<Celula>?) -> Unit) = repository.getCelulas(callback)
    fun getCelulasUsuario(callback: (List<Celula>?) -> Unit) = repository.getCelulasUsuario(callback)
    /**
     * The callback receives the cell and its meetings as two separate values.
     */
    fun getDetalhesCelula(idCelula: Int, callback: (Celula?, List<ReuniaoCelula>?) -> Unit) =
        repository.getDetalhesCelula(idCelula, callback)

    fun getDetalhesReuniao(idCelula: Int, idReuniao: Int, callback: (ReuniaoCelula?) -> Unit) =
        repository.getDetalhesReuniao(idCelula, idReuniao, callback)

    fun getReunioes(idCelula: Int, callback: (List<ReuniaoCelula>?) -> Unit) =
        repository.getReunioes(idCelula, callback)

    fun getParticipantes(idCelula: Int, callback: (List<Participantes>?) -> Unit) =
        repository.getParticipantes(idCelula, callback)

    fun solicitarParticipacaoCelula(idCelula: Int, callback: (Boolean, String?) -> Unit) =
        repository.solicitarParticipacaoCelula(idCelula, callback)

    fun getReportarReuniao(
        reuniaoCelula: ReportarReuniao,
        idCelula: Int,
        idReuniao: Int,
        callback: (ReuniaoCelula?) -> Unit
    ) = repository.getReportarReuniao(reuniaoCelula, idCelula, idReuniao, callback)

    /**
     * Forwards to the repository's getEstudo even though the name differs here.
     */
    fun getEstudoReportarReuniao(callback: (List<EstudoReportarReuniao>?) -> Unit) =
        repository.getEstudo(callback)

    fun cadastrarVisitante(
        idIgreja: Int?,
        email: String?,
        nome: String?,
        telefone: String?,
        callback: (Int?, String?) -> Unit
    ) = repository.cadastraVisitante(idIgreja, email, nome, telefone, callback)
}

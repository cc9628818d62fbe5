package br.com.ixnorio.igreja.eventos

import android.content.Context
import br.com.ixnorio.igreja.R
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * A ticket type of an event. quantidade is the stock left and limitePorUsuario the most one user
 * may hold; the sale window runs from dataInicioPublicacao to dataFimPublicacao (same format as
 * Evento.dataInicio).
 */
data class TipoIngresso(
    val id: Int,
    val descricao: String?,
    val valor: Float?,
    val detalhes: String?,
    val quantidade: Int,
    val limitePorUsuario: Int,
    val dataInicioPublicacao: String?,
    val dataFimPublicacao: String?,
    val flagVendaDisponivel: Boolean,
    val flagEsgotado: Boolean,
    val flagPossuiConteudo: Boolean
) : Serializable {

    /**
     * How many more the user may choose: set by EventosRepository.getEvento to the smaller of
     * quantidade and limitePorUsuario, then lowered by jaComprouUm.
     */
    var quantidadePodeComprar: Int = 0

    /** How many the user has chosen on the ticket screen. */
    var quantidadeComprar: Int = 0

    /** Tickets of this type the user already holds. */
    var quantidadeJaComprada: Int = 0

    /**
     * Counts one ticket of this type that the user already holds against the per-user limit. For
     * example, 10 left with a limit of 4 and one held gives 3.
     */
    fun jaComprouUm() {
        quantidadeJaComprada++
        quantidadePodeComprar = Math.max(0, Math.min(quantidade, limitePorUsuario - quantidadeJaComprada))
    }

    /** True when the sale window has closed. A missing or unparseable end date counts as open. */
    fun expirado(): Boolean {
        val fim = parse(dataFimPublicacao) ?: return false
        return fim.before(Date())
    }

    fun dataInicioPublicacaoString(context: Context): String = format(context, dataInicioPublicacao)

    fun dataFimPublicacaoString(context: Context): String = format(context, dataFimPublicacao)

    private fun parse(data: String?): Date? =
        try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(data)
        } catch (e: Exception) {
            null
        }

    /**
     * Day and time as Evento shows them (printed in UTC, see Evento.dataRealizacaoString), or ""
     * when the date is missing or unparseable.
     */
    private fun format(context: Context, data: String?): String {
        val date = parse(data) ?: return ""
        val format = SimpleDateFormat("dd/MM/yyyy " + context.getString(R.string.hora_format))
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(date)
    }
}

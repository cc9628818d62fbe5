/*
 * Holds one event with its ticket types, payment methods and dynamic questions, and derives
 * display values from them. The price getters scan tiposIngresso on every read, and gratuito
 * combines them. The date and time methods parse the start and end strings, then reformat them in
 * UTC with patterns taken from string resources.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.ImagemModel
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

data class Evento(
        val id: Int,
        val nome: String,
        val local: String?,
        val tipo: String,
        val dataInicio: String,
        val dataFim: String,
        val image: ImagemModel?,
        val descricao: String?,
        val enderecos: List<Endereco>?,
        val flagPermitirInscricoes: Boolean?,
        val informacoes: String?,
        val informacoesPagamentoDinheiroTransferencia: String?,
        val qtdeDiasVencimentoDinheiro: Int?,
        val qtdeDiasVencimentoBoleto: Int?,
        val urlEventoOnline: String?,
        val modalidade: String?,
        val flagAssumirTaxasServico: Boolean?,
        val tiposIngresso: List<TipoIngresso>?,
        val metodosPagamento: List<MetodoPagamento>?,
        var camposDinamicos: List<PerguntaEvento>?,
        val flagPossuiConteudo: Boolean
) : Serializable, AnkoLogger {
    // Always computed from tiposIngresso; the stored value is never read
    var maiorValor: Float = 0f
        get() {
            // Starting at zero means a null or empty list gives 0 and a null price counts as 0.
            // For example, prices 10, null and 25 give 25.
            var result: Float = 0f
            tiposIngresso?.forEach {
                if ((it.valor ?: 0f) > result) {
                    result = it.valor ?: 0f
                }
            }

            return result
        }

    // Always computed from tiposIngresso; the stored value is never read
    var menorValor: Float = 0f
        get() {
            var result: Float = Float.MAX_VALUE
            // A null or empty list gives 0 instead of Float.MAX_VALUE. Otherwise a null price
            // counts as 0, so prices 10, null and 25 give 0.
            if (tiposIngresso == null || tiposIngresso.isEmpty()) {
                result = 0f
            }
            else {
                tiposIngresso.forEach {
                    if ((it.valor ?: 0f) < result) {
                        result = it.valor ?: 0f
                    }
                }
            }

            return result
        }

    /**
     * True when both extremes resolve to 0, which includes an event with no ticket types.
     */
    var gratuito: Boolean = false
        get() = this.maiorValor == 0f && this.menorValor == 0f

    /**
     * Declared in the class body, so it is left out of equals, hashCode, toString and copy.
     */
    var qntIngresosComprados: Int = 0

    fun dataRealizacaoString(context: Context): String {
        var date: Date?
        var dateEnd: Date?

        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        date = dateFormat.parse(dataInicio)
        try {
            // A dataFim that fails to parse becomes null, which leads to the single-date string
            // below.
            dateEnd = dateFormat.parse(dataFim)
        } catch (e: Exception) {
            dateEnd = null
        }

        val outputFormat = SimpleDateFormat(dateFormatLocale(context))
        // UTC output shows the instant's UTC clock time, not the device zone's.
        outputFormat.timeZone = TimeZone.getTimeZone("UTC")
        val dateBegin = if (date != null) {
            outputFormat.format(date)
        }
        else {
            ""
        }
        val dateEndS = if (dateEnd != null) {
            outputFormat.format(dateEnd)
        }
        else {
            ""
        }
        // Splitting dd/MM/yyyy/hour on slashes gives four parts only when the hour pattern has no
        // slash. Any other count returns an empty string.
        val dateBeginParts = dateBegin.split("/")
        val dateEndParts = dateEndS.split("/")
        if (dateBeginParts.size == 4) {
            // The first ten characters are dd/MM/yyyy, so an end later on the same calendar day
            // still gets the single-date string.
            if (dateEnd != null && !date?.equals(dateEnd)!! && dateEndParts.size == 4 && dateBegin.substring(0, 10) != dateEndS.substring(0, 10)) {
                return context.getString(R.string.evento_data_dias, dateBeginParts[0], dateBeginParts[1], dateBeginParts[2], dateEndParts[0], dateEndParts[1], dateEndParts[2])
            }
            else {
                return context.getString(R.string.data, dateBeginParts[0], dateBeginParts[1], dateBeginParts[2])
            }
        }
        else {
            return ""
        }
    }

    fun horaRealizacaoString(context: Context): String {
        var date: Date?

        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        date = dateFormat.parse(dataInicio)
        val outputFormat = SimpleDateFormat(context.getString(R.string.hora_format))
        outputFormat.timeZone = TimeZone.getTimeZone("UTC")
        val dateBegin = outputFormat.format(date)
        info("HORA = dataInicio = $dataInicio // date = $date // dateStr = $dateBegin")
        return dateBegin
    }

    fun dateFormatLocale(context: Context): String {
        // The trailing slash sets off the time part so dataRealizacaoString can split out day,
        // month and year.
        return "dd/MM/yyyy/" + context.getString(R.string.hora_format)
    }
}

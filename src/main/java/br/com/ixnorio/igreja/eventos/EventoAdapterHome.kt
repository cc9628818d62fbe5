/*
 * Binds each event to a home-list row, turning its ISO start timestamp into a day number, a month
 * name and a time line. onBindViewHolder parses dataInicio, reformats it in UTC with the pattern
 * from dateFormatLocale, and then slices out the day and month by fixed position. Row taps pass
 * only the event id to clickListener, and the share icon passes the whole Evento to shareEvento.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class EventoAdapterHome(val context: Context,
                        val eventos: List<Evento>,
                        private val clickListener:((eventoId: Int) -> Unit),
                        private val shareEvento:(evento: Evento) -> Unit) : RecyclerView.Adapter<EventoAdapterHome.ViewHolder>() {

    override fun onBindViewHolder(holder: EventoAdapterHome.ViewHolder, position: Int) {
        val evento = eventos[position]
        val meses = context.resources.getStringArray(R.array.mesesCompletos)
        holder.titulo?.text = evento.nome
        // The Z in the pattern requires a numeric offset such as -0300 in dataInicio.
        val inputDf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        val date = inputDf.parse(evento.dataInicio)
        val outputDf = SimpleDateFormat(dateFormatLocale(), Locale.getDefault())
        // Output is rendered in UTC rather than the device zone, so the day and time shown are UTC
        // values.
        outputDf.timeZone = TimeZone.getTimeZone("UTC")

        val dataInicio = outputDf.format(date)
        Log.d("data", dataInicio)
        // These fixed slices depend on the output pattern starting with dd/MM, which
        // dateFormatLocale guarantees. Month "03" selects meses[2].
        val dia  = dataInicio.substring(0,2)
        val mes = dataInicio.substring(3,5)
        val descricaoData = meses[mes.toInt() - 1]
        holder.dia?.text = context.getString(R.string.evento_data, dia, descricaoData, evento.horaRealizacaoString(context))
        // The !! means the inflated layout must contain content and share views, or binding
        // throws.
        holder.content!!.setOnClickListener { clickListener(evento.id) }
        holder.share!!.setOnClickListener { shareEvento(evento) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventoAdapterHome.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_eventos_home, parent, false)
        return EventoAdapterHome.ViewHolder(view)
    }

    override fun getItemCount() = eventos.size


    /**
     * The lookups run once per inflated row, and the views are reused across rebinds.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titulo: TextView? = itemView.findViewById(br.com.ixnorio.guara.R.id.titulo)
        val dia: TextView? = itemView.findViewById(br.com.ixnorio.guara.R.id.data)
        val share: ImageView? = itemView.findViewById(R.id.share)
        val content: View? = itemView.findViewById(R.id.content)
    }

    /**
     * The localized hora_format suffix is appended after the date so that onBindViewHolder's
     * index-based substring calls stay valid.
     */
    fun dateFormatLocale(): String {
        return "dd/MM/yyyy" + context.getString(R.string.hora_format)
    }
}

/*
 * Displays a list of Evento objects as RecyclerView rows inflated from item_evento2. Each row
 * shows the name, the period text, the day and upper-cased month name, an image loaded with Glide
 * and an exclusive-content label. onCreateViewHolder inflates a row and caches its views in
 * ViewHolder. onBindViewHolder reformats dataInicio through dateFormatLocale in UTC and splits the
 * result to get the day and month. Tapping a row passes the event id to clickListener.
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

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.TimeZone

import org.jetbrains.anko.AnkoLogger

class EventosAdapter(
        val context: Context,
        val eventos: List<Evento>,
        private val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<EventosAdapter.ViewHolder>(), AnkoLogger {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val evento = eventos[position]
        val meses = context.resources.getStringArray(R.array.meses)
        holder.titulo?.text = evento.nome
        // The pattern needs a numeric offset such as -0300; a string that does not match throws
        // ParseException instead of returning null.
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(evento.dataInicio)
        val fmt = SimpleDateFormat(dateFormatLocale())
        // Formatting in UTC means the displayed day is the UTC calendar day:
        // "2020-03-01T22:00:00-0300" becomes "02/03/2020/…", so the day shown is 02.
        fmt.timeZone = TimeZone.getTimeZone("UTC")

        val data: String = if (date != null) fmt.format(date) else ""
        Log.d("data", "$data")
        // The format starts with dd/MM/yyyy/, so [0] is the day and [1] the month
        val dados = data.split("/")
        holder.data?.text = evento.dataRealizacaoString(context)
        if (date != null) {
            holder.dia?.text = dados[0]
            // Month "03" becomes 3, which reads meses[2].
            holder.mes?.text = meses[dados[1].toInt() - 1].toUpperCase()
        }
        holder.itemView.setOnClickListener {
            clickListener.invoke(evento.id)
        }

        holder.imagem?.let {
            it.visibility = View.VISIBLE
            Glide.with(context)
                    .load(evento.image?.url)
                    .placeholder(R.drawable.bg_mural)
                    .into(it)
        }

        // Both branches set visibility because rows are recycled, so a row could otherwise keep
        // the label from an earlier event.
        if (evento.flagPossuiConteudo) {
            holder.conteudoExclusivo.visibility = View.VISIBLE
        } else {
            holder.conteudoExclusivo.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_evento2, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = eventos.size

    /**
     * The trailing slash separates the date parts from the hora_format part, so splitting on "/"
     * puts day, month and year at indices 0–2.
     */
    fun dateFormatLocale() = "dd/MM/yyyy/" + context.getString(R.string.hora_format)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titulo: TextView? = itemView.findViewById(br.com.ixnorio.guara.R.id.titulo)
        val dia: TextView? = itemView.findViewById(R.id.dia)
        val mes: TextView? = itemView.findViewById(R.id.mes)
        val imagem: ImageView? = itemView.findViewById(br.com.ixnorio.guara.R.id.imagem)
        val data: TextView? = itemView.findViewById(br.com.ixnorio.guara.R.id.dataEvento)
        val conteudoExclusivo = itemView.findViewById<TextView>(R.id.labelConteudoEsclusivo)
    }
}

/*
 * Binds each culto of one weekday to an item_culto row: title, a time label, an invite button and
 * a rounded image loaded with Glide. The activity passes the absolute weekday and a callback, and
 * tapping invite hands the row's culto back to that callback.
 */
package br.com.ixnorio.igreja.cultos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.mapIntToDia

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class CultosAdapter(val context: Context, val cultos: List<Culto>, val diaSemana: Int, val convidarClicked: (Culto) -> Unit) : RecyclerView.Adapter<CultosAdapter.CultosViewHolder>() {

    /**
     * Views are looked up once per holder and may be null, so every use goes through safe calls.
     */
    class CultosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imagem: ImageView? = itemView.findViewById(br.com.ixnorio.guara.R.id.imagem)
        val titulo: TextView? = itemView.findViewById(br.com.ixnorio.guara.R.id.titulo)
        val horario: TextView? = itemView.findViewById(br.com.ixnorio.guara.R.id.horario)
        val btnConvidar: TextView? = itemView.findViewById(R.id.btnConvidar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CultosViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_culto, parent, false)

        return CultosViewHolder(view)
    }

    override fun getItemCount(): Int = cultos.size

    override fun onBindViewHolder(holder: CultosViewHolder, position: Int) {
        val culto = cultos[position]

        holder.titulo?.text = culto.titulo

        val horaRecorrencia = culto.recorrenciaShow?.horaString(context)

        // Recurring entries show the day name cut at its first hyphen, plus "s", and the
        // recurrence hour. Otherwise the date's own hour is formatted in UTC, and with no date the
        // label is hidden.
        if (horaRecorrencia != null && horaRecorrencia.isNotEmpty()) {
            // Visibility is set in every branch because holders are reused, and a row hidden
            // earlier would otherwise stay hidden.
            holder.horario?.visibility = View.VISIBLE
            holder.horario?.text = "${diaSemana.mapIntToDia(context).split("-")[0]}s ${context.getString(R.string.evento_sep_time)} ${culto.recorrenciaShow?.horaString(context)} "
        } else {
            culto.data?.let {
                val hora = SimpleDateFormat(context.getString(R.string.hora_format), Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(it)
                holder.horario?.visibility = View.VISIBLE
                holder.horario?.text = "${diaSemana.mapIntToDia(context)} ${context.getString(R.string.evento_sep_time)} $hora"
            } ?: run {
                holder.horario?.visibility = View.GONE
            }
        }

        // The listener is replaced on each bind, so a reused row invites for its current culto.
        holder.btnConvidar?.setOnClickListener { convidarClicked(culto) }

        holder.imagem?.let {
            Glide.with(context)
                .load(culto.image?.url)
                .apply(RequestOptions().transform(RoundedCorners(15)).placeholder(R.drawable.placeholder_programacao))
                .into(it)
        }
    }
}

/*
 * Binds a fixed list of Culto items into RecyclerView rows, each with a title and a schedule line.
 * The schedule comes from the recurrence when its time string is non-empty. Otherwise it comes
 * from the fixed date, formatted in UTC. When neither exists, the schedule view is hidden. The
 * ViewHolder finds its two TextViews once per inflated row, and binding only updates their text
 * and visibility.
 */
package br.com.ixnorio.igreja.cultos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.mapIntToDia

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class ProximosAoVivoAdapter(val context: Context,
                            val cultos: List<Culto>)
    : RecyclerView.Adapter<ProximosAoVivoAdapter.ProximosAoVivoViewHolder>() {

    //<editor-fold desc="RecyclerView Adapter">

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProximosAoVivoViewHolder {
        // Inflating with attachToRoot false is needed because RecyclerView attaches the row view
        // itself.
        return LayoutInflater.from(context)
                .inflate(R.layout.item_proximos_aovivo, parent, false)
                .run { ProximosAoVivoViewHolder(this) }

    }

    override fun getItemCount(): Int = cultos.size

    override fun onBindViewHolder(holder: ProximosAoVivoViewHolder, position: Int) {
        val culto = cultos[position]

        holder.titulo?.apply { text = culto.titulo }

        // Recurring schedule takes precedence; otherwise fall back to the fixed date
        if (culto.recorrenciaShow?.horaString(context)?.isNotEmpty() == true) {
            holder.dataHora?.apply {
                // Visibility is set back to VISIBLE because a recycled row may have been set to
                // GONE by an earlier item.
                visibility = View.VISIBLE
                // The text is the mapped weekday, then the separator string, then the time string,
                // in that order.
                text = "${culto.recorrenciaShow?.let { r -> r.diaSemana.mapIntToDia(context) }} ${context.getString(R.string.evento_sep_time)} ${culto.recorrenciaShow?.horaString(context)}"
            }
            // Returning here skips the date branch, so a recurring item never shows its fixed
            // date.
            return
        }

        if (culto.data != null) {
            // Both formatters use UTC, so the stored instant is shown without shifting to the
            // device's time zone. The patterns come from string resources.
            val data = SimpleDateFormat(context.getString(R.string.data_format), Locale.getDefault())
                    .apply { timeZone = TimeZone.getTimeZone("UTC") } .format(culto.data)
            val hora = SimpleDateFormat(context.getString(R.string.hora_format), Locale.getDefault())
                    .apply { timeZone = TimeZone.getTimeZone("UTC") } .format(culto.data)
            holder.dataHora?.apply {
                visibility = View.VISIBLE
                text = "$data ${context.getString(R.string.evento_sep_time)} $hora"
            }
        } else {
            holder.dataHora?.apply {
                // Hiding the view explicitly stops a recycled holder from still showing the
                // previous item's date.
                visibility = View.GONE
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="ViewHolder">

    class ProximosAoVivoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These fields are nullable, so a layout without these ids makes binding silently skip
         * them through ?.apply.
         */
        val titulo: TextView? = view.findViewById(br.com.ixnorio.guara.R.id.titulo)
        val dataHora: TextView? = view.findViewById(br.com.ixnorio.guara.R.id.dataHora)
    }

    //</editor-fold>

}

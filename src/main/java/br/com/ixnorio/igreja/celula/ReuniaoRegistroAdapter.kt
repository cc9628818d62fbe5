/*
 * Shows a list of cell meetings as RecyclerView rows, each with its date, its time range, a study
 * button and, for leaders, a colored status strip. Each holder caches its row's child views, and
 * every bind sets the visibility of the date, time, button and status views again, since rows are
 * reused for other meetings. A row tap reaches the supplied callback only when the meeting has a
 * study or a non-empty free-theme description, which is the same test that shows the button.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * reunioes is read by position, lider decides whether the status strip appears, and
 * onClickListener receives the tapped meeting.
 */
class ReuniaoRegistroAdapter(val context: Context,
                             val reunioes: List<ReuniaoCelula>,
                             val lider: Boolean,
                             val onClickListener: (ReuniaoCelula) -> Unit):
        RecyclerView.Adapter<ReuniaoRegistroAdapter.ReuniaoRegistroViewHolder>() {


    class ReuniaoRegistroViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val data: TextView = itemView.findViewById(R.id.data)
        val horario: TextView = itemView.findViewById(R.id.horario)
        val btnEstudo: Button = itemView.findViewById(R.id.btnEstudo)
        val estado: View = itemView.findViewById(R.id.reportar_reuniao_estado)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReuniaoRegistroViewHolder {
        // Passing false lets RecyclerView attach the row itself while parent still supplies the
        // layout params.
        val v = LayoutInflater.from(context).inflate(R.layout.item_reuniao_registro_celula, parent, false)
        return ReuniaoRegistroViewHolder(v)
    }

    override fun getItemCount() = reunioes.size

    override fun onBindViewHolder(holder: ReuniaoRegistroViewHolder, position: Int) {
        // From here on, reuniao is this row's meeting, not the list.
        val reuniao = reunioes.get(position)

        if(reuniao.data != null) {
            holder.data.visibility = View.VISIBLE
            // The date is formatted in UTC, so the shown day does not shift with the device's time
            // zone.
            val sdfDate = SimpleDateFormat("dd/MM/yyyy")
            sdfDate.timeZone = TimeZone.getTimeZone("UTC")
            // Splitting on "/" gives day, month and year in that order, passed as the three
            // arguments of R.string.data.
            val dateFormatted: List<String> = sdfDate.format(reuniao.data).split("/")
            val dataText = context.getString(R.string.data, dateFormatted[0], dateFormatted[1], dateFormatted[2])
            holder.data.text = dataText
        } else {
            holder.data.visibility = View.GONE
        }

        if(reuniao.horarioInicio != null) {
            // The hour pattern comes from resources and uses UTC, like the date.
            val sdfHour = SimpleDateFormat(context.getString(R.string.hora_format))
            sdfHour.timeZone = TimeZone.getTimeZone("UTC")
            val horaInicioFormatted = sdfHour.format(reuniao.horarioInicio)
            // The end time and the separator string are added only when a termination time exists;
            // otherwise only the start time shows.
            val hourText = if(reuniao.horarioTermino != null) {
                horaInicioFormatted + " " + context.getString(R.string.evento_sep_time_range) + " " + sdfHour.format(reuniao.horarioTermino)
            } else {
                horaInicioFormatted
            }
            holder.horario.visibility = View.VISIBLE
            holder.horario.text = hourText
        } else {
            holder.horario.visibility = View.GONE
        }

        holder.btnEstudo.visibility = if (reuniao.estudo != null || reuniao.descricaoTemaLivre?.isNotEmpty() == true) View.VISIBLE else View.GONE

        // Setting the listener on every bind replaces the one from the row's previous meeting.
        holder.itemView.setOnClickListener {
            if(reuniao.estudo != null || reuniao.descricaoTemaLivre?.isNotEmpty() == true) {
                onClickListener.invoke(reuniao)
            }
        }

        if (lider) {
            holder.estado.visibility = View.VISIBLE
            // Each known state string maps to one background color.
            when (reuniao.estado) {
                "concluida" -> holder.estado.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.colorVerde)
                )
                "arealizar" -> holder.estado.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.colorCinza)
                )
                "pendente" -> holder.estado.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.colorAmarelo)
                )
                "naorealizada" -> holder.estado.setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.colorVermelho)
                )
            }
        } else {
            holder.estado.visibility = View.GONE
        }
    }

    /**
     * Returns the id of the meeting at position i, not the meeting itself.
     */
    fun getItem(i: Int): Int {
        return reunioes[i].id
    }

}

/*
 * This is a RecyclerView adapter for a list of cell meetings. Each row shows the weekday mapped
 * from diaDaSemana by mapIntToDiaRecorrente and the start time formatted in UTC. Its share button
 * passes that row's ReuniaoCelula to compartilharClickListener. The number of rows is the size of
 * reunioes.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.mapIntToDiaRecorrente

import java.text.SimpleDateFormat
import java.util.TimeZone

class ReuniaoAdapter(
    val context: Context,
    val reunioes: List<ReuniaoCelula>,
    val compartilharClickListener: (ReuniaoCelula) -> Unit): androidx.recyclerview.widget.RecyclerView.Adapter<ReuniaoAdapter.ReuniaoViewHolder>()
{
    /**
     * The three row views are looked up once per holder, so each bind only sets their content.
     */
    class ReuniaoViewHolder(itemView: View): androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)
    {
        val titulo = itemView.findViewById<TextView>(R.id.titulo)
        val dataHora = itemView.findViewById<TextView>(R.id.dataHora)
        val btnCompartilhar = itemView.findViewById<ImageView>(R.id.btnCompartilhar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReuniaoViewHolder
    {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_reuniao_celula, parent, false)
        return ReuniaoViewHolder(view)
    }

    override fun getItemCount(): Int = reunioes.size

    override fun onBindViewHolder(holder: ReuniaoViewHolder, position: Int)
    {
        val reuniao = reunioes[position]

        holder.titulo.text = reuniao.diaDaSemana.mapIntToDiaRecorrente(context).toString()

        // dataHora is written only when horarioInicio is non-null. It uses the same UTC hour
        // format as the detail screen.
        reuniao.horarioInicio?.let {
            val horaText = SimpleDateFormat(context.getString(R.string.hora_format)).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(it)
            holder.dataHora.text = horaText
        }

        // The listener is replaced on every bind, so the lambda captures the meeting at the
        // holder's current position rather than an earlier one.
        holder.btnCompartilhar.setOnClickListener {
            compartilharClickListener.invoke(reuniao)
        }
    }
}

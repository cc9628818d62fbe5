/*
 * Binds a fixed list of Plano to item_plano rows. Each row shows the plan's days as text, its time
 * reformatted, and an options button that passes the plan to the opcoesClicked callback given by
 * the activity. The list cannot change after construction, so new data needs a new adapter.
 */
package br.com.ixnorio.igreja.plano

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.mapIntToDia
import br.com.ixnorio.igreja.utils.mapIntToDiaShort
import java.text.SimpleDateFormat

class PlanosAdapter(val context : Context, val planos : List<Plano>, val opcoesClicked : (plano : Plano) -> Unit
) : RecyclerView.Adapter<PlanosAdapter.PlanosViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanosViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_plano,parent,false)
        return PlanosViewHolder(
            view
        )
    }

    override fun getItemCount() = planos.size

    override fun onBindViewHolder(holder: PlanosViewHolder, position: Int) {
        val plano = planos[position]

        // Up to three days use full names and more use short names, always joined by ", " and
        // closed with a period. For example, 2 days give "A, B." in full form, while 4 days use
        // the short form for each.
        holder.dias?.text = plano.dias.map {
            if(plano.dias.size <= 3) it.mapIntToDia(context)
            else it.mapIntToDiaShort(context)
        }.joinToString(", ").plus(".")
        holder.horario?.text = formatTime(plano.horario)

        holder.btnOpcoes?.setOnClickListener {
            opcoesClicked(plano)
        }

    }

    /**
     * Expects 24-hour "HH:mm" input, such as "19:30". Once parsed, the time is re-rendered with
     * the pattern in the hora_format string resource, so the displayed form depends on that
     * resource.
     */
    fun formatTime(horario : String) : String {
        val simpleDateFormat = SimpleDateFormat("HH:mm")

        val date = try {
            simpleDateFormat.parse(horario)
        } catch (e : Exception) {
            null
        }

        return SimpleDateFormat(context.getString(R.string.hora_format)).format(date)
    }

    class PlanosViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The lookups are typed nullable, and onBindViewHolder uses safe calls, so a view missing
         * from the layout is skipped rather than failing.
         */
        val dias = itemView.findViewById<TextView?>(R.id.dias)
        val horario = itemView.findViewById<TextView?>(R.id.horario)
        val btnOpcoes = itemView.findViewById<ImageButton?>(R.id.btnOpcoes)
    }
}

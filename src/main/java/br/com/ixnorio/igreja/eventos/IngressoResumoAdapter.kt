/*
 * Shows one summary row per ticket type for a list of tickets to buy, instead of one row per
 * ticket. The init block groups the tickets by type id into a map once, when the adapter is built.
 * getItemCount and onBindViewHolder both read that map. Each row takes its type data from the
 * first ticket of its group, lists every holder, and can open a dialog with the type's details.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.prettyPrice
import kotlinx.android.synthetic.main.dialog_informacoes_ingresso.view.*
import kotlinx.android.synthetic.main.item_ingresso_resumo.view.*
import org.jetbrains.anko.alert

class IngressoResumoAdapter(val context: Context, val ingressosComprar: List<IngressoComprar>, val mostrarTaxa: Boolean) :
    RecyclerView.Adapter<IngressoResumoAdapter.IngressoResumoViewHolder>() {

    /**
     * Maps a ticket type id to every ticket of that type. mutableMapOf keeps insertion order, so
     * rows appear in the order each type first shows up in the input list.
     */
    private val map = mutableMapOf<Int, MutableList<IngressoComprar>>()

    init {
        // groups the tickets by ticket type
        for (comprar in ingressosComprar) {
            if (map.containsKey(comprar.idTipoIngresso)) {
                map[comprar.idTipoIngresso]?.add(comprar)
            } else {
                map[comprar.idTipoIngresso] = mutableListOf(comprar)
            }
        }
    }

    class IngressoResumoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tipoIngresso = itemView.titulo
        val utilizadores = itemView.utilizadores
        val valor = itemView.valor
        val taxa = itemView.taxa
        val btnInfo = itemView.btnInfo
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IngressoResumoViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.item_ingresso_resumo, parent, false)
        return IngressoResumoViewHolder(view)
    }

    override fun getItemCount(): Int {
        // One row per distinct ticket type. For example, five tickets across two types give two
        // rows.
        return map.size
    }

    override fun onBindViewHolder(holder: IngressoResumoViewHolder, position: Int) {
        // Row positions follow the key order of the map. The empty fallback lets the rest of the
        // method run with a null type.
        val ingressosComprarList = map[map.keys.elementAt(position)] ?: arrayListOf()

        val tipoIngresso = if (ingressosComprarList.isNotEmpty())
            ingressosComprarList[0].tipoIngresso else null
        holder.tipoIngresso.text = tipoIngresso?.descricao

        val utilizadores = SpannableString(
            context.getString(R.string.evento_ticket_utilizador, ingressosComprarList.map { it -> it.utilizador }.joinToString())
        )
        // Colours only the text after the first colon, which holds the joined names. If the string
        // has no colon, indexOf returns -1, the start becomes 0 and the whole text is coloured.
        utilizadores.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary)),
            utilizadores.indexOf(":") + 1,
            utilizadores.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        holder.utilizadores.text = utilizadores

        // Shows the ticket count and the unit price of the type. For example, three tickets of one
        // type give "3x - " followed by the formatted price.
        holder.valor.text = "${ingressosComprarList.size}x - ${tipoIngresso?.valor.prettyPrice(context)}"
        // The fee line shows only when the caller asked for it and the type has a price above
        // zero. A missing type counts as zero, which hides the line.
        holder.taxa.visibility = if ((tipoIngresso?.valor ?: 0F) > 0 && mostrarTaxa) View.VISIBLE else View.GONE

        val detalhes = tipoIngresso?.detalhes
        // The info button is shown only when there are non-empty details to display. The click
        // listener is set again on every bind, because view holders are reused across rows.
        if (tipoIngresso != null && detalhes != null && detalhes.isNotEmpty()) {
            holder.btnInfo.setOnClickListener {
                showDialogInfo(tipoIngresso.detalhes)
            }

            holder.btnInfo.visibility = View.VISIBLE
        } else {
            holder.btnInfo.visibility = View.GONE
        }
    }

    private fun showDialogInfo(info: String?) {
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_informacoes_ingresso, null)
        // The dialog is shown first and filled in afterwards. This works because the same inflated
        // view object is kept in v. Its own button closes the dialog.
        val di = context.alert {
            customView = v
        }.show()
        v.informacoes.text = info
        v.btnFinalizar.setOnClickListener { di.dismiss() }
    }

}

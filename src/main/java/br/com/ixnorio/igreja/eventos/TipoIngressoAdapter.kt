/*
 * Lists an event's ticket types in a RecyclerView and lets the user choose how many of each to
 * buy. Each row shows the name, the price, an optional fee label and an info button. The plus and
 * minus buttons change quantidadeComprar on the TipoIngresso object itself, then pass the whole
 * list to ingressosAtualizados. setBtnsQuantidade is the shared step that enables or dims those
 * buttons and picks the status text. Setting permitirCompra rebinds every row to show or hide the
 * quantity controls.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.prettyPrice
import org.jetbrains.anko.alert

/**
 * ingressosAtualizados receives the same list instance after every click, with the counts already
 * changed in place.
 */
class TipoIngressoAdapter(
    val context: Context, val tiposIngressos: List<TipoIngresso>,
    val mostrarTaxa: Boolean,
    val ingressosAtualizados: (tiposIngressos: List<TipoIngresso>) -> Unit
) :
    RecyclerView.Adapter<TipoIngressoAdapter.TipoIngressoViewHolder>() {

    /**
     * notifyDataSetChanged rebinds all rows, so setBtnsQuantidade runs again and applies the new
     * visibility to every quantity control.
     */
    var permitirCompra: Boolean = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TipoIngressoViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_tipo_ingresso, parent, false)

        return TipoIngressoViewHolder(view)

    }

    override fun getItemCount() = tiposIngressos.size

    override fun onBindViewHolder(holder: TipoIngressoViewHolder, position: Int) {

        val tipoIngresso = tiposIngressos[position]
        holder.tipo.text = tipoIngresso.descricao
        holder.preco.text = tipoIngresso.valor?.prettyPrice(context)
        // A null valor counts as 0, so the fee label appears only for a positive price while
        // mostrarTaxa is set.
        holder.taxa.visibility = if ((tipoIngresso.valor ?: 0F) > 0 && mostrarTaxa) View.VISIBLE else View.GONE

        setBtnsQuantidade(tipoIngresso, holder)

        // The overlay covers rows whose sale is unavailable, where setBtnsQuantidade leaves the
        // quantity controls untouched.
        holder.layer.visibility = if(tipoIngresso.flagVendaDisponivel) View.GONE else View.VISIBLE


        // setOnClickListener replaces the previous listener, so a recycled row only changes the
        // ticket it is currently bound to.
        holder.btnAdd.setOnClickListener {
            // The count stays within 0..quantidadePodeComprar because setBtnsQuantidade disables
            // each button at its end of the range, not because of any check here.
            tipoIngresso.quantidadeComprar++
            setBtnsQuantidade(tipoIngresso, holder)
            ingressosAtualizados(tiposIngressos)

        }
        holder.btnRemover.setOnClickListener {
            tipoIngresso.quantidadeComprar--
            setBtnsQuantidade(tipoIngresso, holder)
            ingressosAtualizados(tiposIngressos)
        }

        // The info button is shown only when detalhes is non-null and non-empty.
        if (tipoIngresso.detalhes != null && tipoIngresso.detalhes!!.isNotEmpty()) {
            holder.btnInfo.setOnClickListener {
                showDialogInfo(tipoIngresso.detalhes)
            }
            holder.btnInfo.visibility = View.VISIBLE
        } else {
            holder.btnInfo.visibility = View.GONE
        }

        if (tipoIngresso.flagPossuiConteudo) {
            holder.possuiConteudo.visibility = View.VISIBLE
        } else {
            holder.possuiConteudo.visibility = View.GONE
        }

    }

    /**
     * Updates the quantity controls only when the ticket is on sale. The status tag and note are
     * then chosen by the first matching state: on sale, sold out, expired, or otherwise not yet on
     * sale.
     */
    private fun setBtnsQuantidade(ingresso: TipoIngresso, holder: TipoIngressoViewHolder) {
        if (ingresso.flagVendaDisponivel) {
            if (ingresso.quantidadeComprar == 0) {
                holder.btnRemover.isEnabled = false
                // 102 of 255 is 40% opacity, which dims the disabled button.
                holder.btnRemover.imageAlpha = 102
            } else {
                holder.btnRemover.isEnabled = true
                holder.btnRemover.imageAlpha = 255
            }
            // Example: with quantidadePodeComprar 2 and quantidadeComprar 2, add is disabled and
            // remove is enabled. With a limit of 0, add starts out disabled.
            if (ingresso.quantidadeComprar >= ingresso.quantidadePodeComprar) {
                holder.btnAdd.isEnabled = false
                holder.btnAdd.imageAlpha = 102
            } else {
                holder.btnAdd.isEnabled = true
                holder.btnAdd.imageAlpha = 255
            }

            if (permitirCompra) {
                holder.labelQuantidade.visibility = View.VISIBLE
                holder.quantidade.visibility = View.VISIBLE
                holder.btnRemover.visibility = View.VISIBLE
                holder.btnAdd.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the controls' layout space, so the row does not shift when
                // purchase is toggled.
                holder.labelQuantidade.visibility = View.INVISIBLE
                holder.quantidade.visibility = View.INVISIBLE
                holder.btnRemover.visibility = View.INVISIBLE
                holder.btnAdd.visibility = View.INVISIBLE
            }

            holder.quantidade.text = ingresso.quantidadeComprar.toString()
        }

        if (ingresso.flagVendaDisponivel) {
            holder.tag.visibility = View.GONE
            if (!ingresso.dataFimPublicacao.isNullOrEmpty()) {
                holder.obs.visibility = View.VISIBLE
                holder.obs.text = holder.obs.context.getString(
                    R.string.evento_ingressos_disponivel_ate,
                    ingresso.dataFimPublicacaoString(holder.obs.context)
                )
            } else {
                holder.obs.visibility = View.GONE
            }
        } else if (ingresso.flagEsgotado) {
            holder.tag.visibility = View.VISIBLE
            holder.tag.text = holder.tag.context.getString(R.string.evento_ingressos_esgotado)
            holder.obs.visibility = View.GONE
        } else if (ingresso.expirado()) {
            holder.tag.visibility = View.VISIBLE
            holder.tag.text = holder.tag.context.getString(R.string.evento_ingressos_expirado)
            holder.obs.visibility = View.GONE
        } else {
            holder.tag.visibility = View.GONE
            if (!ingresso.dataInicioPublicacao.isNullOrEmpty()) {
                holder.obs.visibility = View.VISIBLE
                holder.obs.text = holder.obs.context.getString(
                    R.string.evento_ingressos_disponivel_em,
                    ingresso.dataInicioPublicacaoString(holder.obs.context)
                )
            } else {
                holder.obs.visibility = View.GONE
            }
        }
    }

    /**
     * Inflates without a parent because the dialog owns the view. The text is set on that view
     * after show, and the button dismisses the shown dialog.
     */
    private fun showDialogInfo(info: String?) {
        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_informacoes_ingresso,
            null
        )
        val di = context.alert {
            customView = view
        }.show()

        view.findViewById<TextView>(R.id.informacoes).text = info

        view.findViewById<Button>(R.id.btnFinalizar).setOnClickListener { di.dismiss() }

    }

    /**
     * Looks each child view up once per inflated row, so binding does no repeated findViewById
     * calls.
     */
    class TipoIngressoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tipo: TextView = itemView.findViewById(R.id.titulo)
        val preco: TextView = itemView.findViewById(R.id.preco)
        val labelQuantidade: TextView = itemView.findViewById(R.id.labelQuantidade)
        val quantidade: TextView = itemView.findViewById(R.id.quantidade)
        val btnAdd: ImageView = itemView.findViewById(R.id.btnAdd)
        val btnRemover: ImageView = itemView.findViewById(R.id.btnRemove)
        val obs: TextView = itemView.findViewById(R.id.obs)
        val layer: View = itemView.findViewById(R.id.layer)
        val taxa: TextView = itemView.findViewById(R.id.taxa)
        val btnInfo: ImageView = itemView.findViewById(R.id.btnInfo)
        val tag: TextView = itemView.findViewById(R.id.tagStatus)
        val possuiConteudo = itemView.findViewById<TextView>(R.id.labelConteudoExclusivo)
    }
}

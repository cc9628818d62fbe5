/*
 * Lists saved cards in a RecyclerView and tracks one selected card. Tapping a row stores that card
 * in cartaoEscolhido, reports it through onCartaoClicked and rebinds every row. The rebind moves
 * the highlight to the new card. The selected card gets the check icon and bordered background,
 * and every other card gets the plain ones.
 */
package br.com.ixnorio.igreja.pagamento

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.Mask

import org.jetbrains.anko.AnkoLogger

class CartoesAdapter(
    val context: Context,
    val cartoes: List<CartaoUsuario>,
    val onCartaoClicked: (CartaoUsuario) -> Unit
): RecyclerView.Adapter<CartoesAdapter.CartoesViewHolder>(), AnkoLogger{

    /**
     * Null until the first tap, so no row starts highlighted. It is compared with each bound card
     * using data-class equality.
     */
    var cartaoEscolhido: CartaoUsuario? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartoesViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_cartao, parent, false)
        return CartoesViewHolder(view)
    }

    override fun getItemCount(): Int = cartoes.size

    override fun onBindViewHolder(holder: CartoesViewHolder, position: Int) {
        val cartao = cartoes[position]

        if (cartao != cartaoEscolhido) {
            holder.check?.setImageResource(R.drawable.ic_cardcheck)
            holder.bg?.setBackgroundResource(R.drawable.bg_white_rounded)
        } else {
            holder.check?.setImageResource(R.drawable.ic_validacao)
            holder.bg?.setBackgroundResource(R.drawable.bg_white_rounded_border_primary)
        }
        // Shows only the last four characters after the masked groups; a shorter number shows all
        // of its characters.
        holder.numero?.text = "\u2022\u2022\u2022 \u2022\u2022\u2022 \u2022\u2022\u2022 ".plus(cartao.cartao.takeLast(4)) ?: "\u2022\u2022\u2022"
        holder.nome?.text = cartao.nome
        holder.validade?.text = Mask.mask("##/##", cartao.validade)

        // notifyDataSetChanged rebinds all rows because the position of the previous selection is
        // not kept.
        holder.itemView.setOnClickListener {
            cartaoEscolhido = cartao
            onCartaoClicked(cartao)
            notifyDataSetChanged()
        }
    }

    class CartoesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val check = itemView.findViewById<ImageView>(R.id.icCheck)
        val numero = itemView.findViewById<TextView>(br.com.ixnorio.guara.R.id.numeroCartao)
        val nome = itemView.findViewById<TextView>(br.com.ixnorio.guara.R.id.nomeCartao)
        val validade = itemView.findViewById<TextView>(br.com.ixnorio.guara.R.id.validade)
        val bg = itemView.findViewById<View>(R.id.bgCartao)
    }

}

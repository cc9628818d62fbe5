/*
 * Shows a list of Oracao items as item_oracao rows in a RecyclerView. ViewHolder looks up each
 * row's views once, and onBindViewHolder fills them with text, an optional Glide image and a heart
 * icon. The icon's tag (1 or 2) records whether the user saved in Prefs is already among the
 * item's praying users. Taps are passed back through the constructor lambdas: the row gives the
 * id, the heart gives the id and true, the message area gives the id and name, and the options
 * button gives the whole Oracao. Every bind and every count reads oracoes, so replacing the list
 * needs a RecyclerView notify call before rows change.
 */
package br.com.ixnorio.igreja.oracoes

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.Prefs

import com.bumptech.glide.Glide

class OracaoAdapter(val context: Context, val login: Boolean, var oracoes: List<Oracao>, val mostrarOrando: Boolean, private val clickListener: (Int) -> Unit, private val clickListenerOrar: (Int, Boolean) -> Unit, private val clickListenerMensagem: (Int, String) -> Unit, private val clickOpcoes: (Oracao) -> Unit): RecyclerView.Adapter<OracaoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OracaoAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_oracao, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: OracaoAdapter.ViewHolder, position: Int) {
        val oracao = oracoes[position]

        holder.motivo?.text = oracao.motivo
        holder.mensagem?.text = oracao.mensagem
        holder.nome?.text = oracao.nome

        if (mostrarOrando) {
            // An empty orando list shows a blank instead of a number; otherwise the count comes
            // from totalOrando, not from the list size.
            holder.pessoasOrando?.text = if (oracao.orando.isEmpty()) "" else oracao.totalOrando.toString()
            // A recycled holder may still carry tag 2 from an earlier item, so each bind resets
            // the icon and tag to 1. The loop below raises the tag to 2 again where it applies.
            holder.curtiOracao?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_contribua))
            holder.curtiOracao?.tag = 1
        } else {
            // mostrarOrando is a constructor val, so every row takes the same branch and these
            // views never need to be made visible again.
            holder.pessoasOrando.visibility = View.GONE
            holder.curtiOracao.visibility = View.GONE
            holder.textOrando.visibility = View.GONE
        }

        // A null or empty imageName hides the image view. Otherwise Glide loads imageName and
        // center-crops it to fill the view.
        if (oracao.imageName != null && oracao.imageName!!.isNotEmpty()) {
            holder.imagem.visibility = View.VISIBLE
            Glide.with(context).load(oracao.imageName).centerCrop().into(holder.imagem)
        } else {
            holder.imagem.visibility = View.GONE
        }

        val usuario = Prefs(context).usuario
        // When login is false, the action buttons are shown and wired. When it is true they are
        // hidden, and only the row tap below stays active.
        if (!login) {
            for (orando in oracao.orando) {
                // The first Orando whose idUsuario equals the current user's id marks the heart
                // filled with tag 2, and the loop stops there.
                if (orando.idUsuario == usuario!!.id) {
                    //Esse já está orando
                    holder.curtiOracao?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_coracaopreenchido))
                    holder.curtiOracao?.tag = 2
                    Log.d("Tag2","${holder.curtiOracao?.tag}")
                    break
                }
            }

            // Only the author of the oracao gets the options button. INVISIBLE keeps its space, so
            // the row layout stays the same for other users.
            if (usuario != null && usuario.id == oracao.idUsuario) {
                holder.btnOpcoes?.visibility = View.VISIBLE
                holder.btnOpcoes?.setOnClickListener {
                    clickOpcoes(oracao)
                }
            } else {
                holder.btnOpcoes?.visibility = View.INVISIBLE
            }

            holder.curtiOracao?.setOnClickListener {
                // Tag 2 (already praying) sends nothing again and keeps the count.
                if (holder.curtiOracao.tag == 2)
                    return@setOnClickListener
                // The count text is read before the callback so it can be raised locally, without
                // reloading the list.
                val pessoasOrando = holder.pessoasOrando?.text.toString()
                // The icon and count change right after this call returns, whatever the caller
                // does with the request.
                clickListenerOrar(oracao.id, true)
                if (login)
                    return@setOnClickListener
                Log.d("onClickOracao","Quero orar")
                holder.curtiOracao.setImageDrawable(context.resources.getDrawable(R.drawable.ic_coracaopreenchido))
                // Tag 2 makes the guard at the top ignore later taps on this row until it is bound
                // again.
                holder.curtiOracao.tag = 2
                Log.d("Tag5","${holder.curtiOracao.tag}")
                // Worked example: a blank count becomes "1", and "4" becomes "5".
                holder.pessoasOrando?.text = if (pessoasOrando.isEmpty()) "1" else (pessoasOrando.toInt() + 1).toString()
            }
            holder.envieMensagem?.setOnClickListener {
                clickListenerMensagem(oracao.id, oracao.nome)
            }

            holder.layoutBtns.visibility = View.VISIBLE
            holder.divider.visibility = View.VISIBLE
        } else {
            holder.layoutBtns.visibility = View.GONE
            holder.divider.visibility = View.GONE
        }
        // The row tap is set in both login branches, so every row stays clickable.
        holder.content!!.setOnClickListener {
            clickListener(oracao.id)
        }
    }

    override fun getItemCount(): Int {
        return oracoes.size
    }

    /**
     * Each view is found once per inflated row, so binding a recycled row does not repeat the
     * lookups.
     */
    class ViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {
        val motivo = itemView.findViewById<TextView>(R.id.motivo_oracao)
        val mensagem = itemView.findViewById<TextView>(R.id.oracao)
        val nome = itemView.findViewById<TextView>(br.com.ixnorio.guara.R.id.nome)
        val envieMensagem = itemView.findViewById<LinearLayout>(R.id.envie_mensagem)
        val orando = itemView.findViewById<LinearLayout>(br.com.ixnorio.guara.R.id.orando)
        val pessoasOrando = itemView.findViewById<TextView>(R.id.pessoas_orando)
        val curtiOracao = itemView.findViewById<ImageView>(R.id.imagemCurtida)
        val content = itemView.findViewById<LinearLayout>(R.id.content)
        val btnOpcoes = itemView.findViewById<ImageView>(R.id.btnOpcoes)
        val layoutBtns = itemView.findViewById<LinearLayout>(R.id.layoutBtns)
        val divider = itemView.findViewById<View>(R.id.divider)
        val textOrando = itemView.findViewById<View>(br.com.ixnorio.guara.R.id.textOrando)
        val imagem = itemView.findViewById<ImageView>(R.id.imagem)
    }

}

/*
 * Renders a list of Mensagem values, showing the message text and the user's name in
 * item_mensagem2 rows. Replacing mensagens and calling notifyDataSetChanged refreshes the list.
 */
package br.com.ixnorio.igreja.oracoes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R

class MensagemAdapter(
    val context: Context,
    var mensagens: List<Mensagem>
) : RecyclerView.Adapter<MensagemAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mensagem = mensagens[position]

        // The nullable holder fields make these assignments silently skip rows whose layout lacks
        // the view.
        holder.mensagem?.text = mensagem.mensagem
        holder.nome?.text = mensagem.usuario

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_mensagem2, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mensagens.count()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // These ids come from another package's R class, so they must exist in item_mensagem2 or
        // findViewById returns null.
        val nome: TextView? = itemView.findViewById(br.com.ixnorio.guara.R.id.nome)
        val mensagem: TextView? = itemView.findViewById(R.id.mensagem)
        val imagemPerfil: ImageView? = itemView.findViewById(br.com.ixnorio.guara.R.id.fotoUsuario)
    }
}

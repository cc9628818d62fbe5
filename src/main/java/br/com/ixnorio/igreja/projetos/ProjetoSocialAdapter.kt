/*
 * Lists social projects in a RecyclerView, showing each name in an item_projeto_ministerio row and
 * passing the tapped project to onClick. Rows are bound by position from the projetos list.
 */
package br.com.ixnorio.igreja.projetos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

class ProjetoSocialAdapter (val context: Context,
                 val projetos: List<ProjetoSocial>,
                 val onClick: (projeto: ProjetoSocial) -> Unit)
    : RecyclerView.Adapter<ProjetoSocialAdapter.ProjetoSocialViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjetoSocialViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_projeto_ministerio, parent, false)
        return ProjetoSocialViewHolder(view)
    }

    override fun getItemCount(): Int {
        return projetos.size
    }

    override fun onBindViewHolder(holder: ProjetoSocialViewHolder, position: Int) {
        val projeto = projetos[position]

        // nome is nullable because findViewById can return no view, so the text is set only when
        // the view exists.
        holder.nome?.let { it.text = projeto.nome }

        // A listener is set on each bind so that it captures the project now at this position.
        holder.itemView.setOnClickListener { onClick(projeto) }
    }



    class ProjetoSocialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nome: TextView? = itemView.findViewById(br.com.ixnorio.guara.R.id.nome)

    }


}

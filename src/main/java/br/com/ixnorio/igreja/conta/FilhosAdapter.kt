/*
 * Shows a list of FilhoUsuario entries in a RecyclerView, with one inflated item_cadastro row per
 * entry. Each row's name text comes from its entry, and a tap on the row passes that entry to the
 * supplied callback.
 */
package br.com.ixnorio.igreja.conta

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R

class FilhosAdapter(val context: Context, val criancas : List<FilhoUsuario>,private val clickListener: (FilhoUsuario) -> Unit) : RecyclerView.Adapter<FilhosAdapter.RecyclerViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val filho = criancas[position]
        // The listener is set again on every bind because recycled holders are reused for other
        // positions, so it must capture the current entry.
        holder.itemView.setOnClickListener{clickListener(filho)}
        holder.nome?.text = filho.nome
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_cadastro,parent,false)
        return RecyclerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return criancas.count()
    }

    class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nome = itemView.findViewById<TextView>(br.com.ixnorio.guara.R.id.nomeFilho)
    }

}

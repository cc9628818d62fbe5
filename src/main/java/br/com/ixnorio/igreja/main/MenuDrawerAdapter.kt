/*
 * Shows ItemMenuDrawer entries in a RecyclerView, using a row layout chosen by the caller. Each
 * bind sets the row's drawable and title and sends taps on the row to the constructor callback
 * with that entry.
 */
package br.com.ixnorio.igreja.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.guara.R

/**
 * The layout in itemLayoutRes should hold views with ids titulo and imagem; if one is missing, its
 * holder field is null and that part is skipped.
 */
class MenuDrawerAdapter(val context: Context,
                        @LayoutRes val itemLayoutRes: Int,
                        val itens: List<ItemMenuDrawer>,
                              val onClickListener: (ItemMenuDrawer) -> Unit) : RecyclerView.Adapter<MenuDrawerAdapter.MenuDrawerViewHolder>() {
    override fun onBindViewHolder(holder: MenuDrawerViewHolder, position: Int) {
        val item = itens[position]

        holder.imagem?.setImageResource(item.imagemResId)
        holder.tiulo?.text = item.titulo

        // This is set on each bind because rows are recycled.
        holder.itemView.setOnClickListener { onClickListener.invoke(item) }
    }

    override fun getItemCount(): Int = itens.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuDrawerViewHolder =
         MenuDrawerViewHolder(LayoutInflater.from(context).inflate(itemLayoutRes, parent, false))

    class MenuDrawerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tiulo: TextView? = itemView.findViewById(R.id.titulo)
        val imagem: ImageView? = itemView.findViewById(R.id.imagem)
    }
}

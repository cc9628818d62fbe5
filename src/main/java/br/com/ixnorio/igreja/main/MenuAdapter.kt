/*
 * Binds a list of ItemMenu into a RecyclerView whose rows are inflated from item_menu_scroll. Each
 * bind loads the item's image URL with Glide and shows a name chosen by the device locale. Tapping
 * a row hands its ItemMenu to the callback given in the constructor.
 */
package br.com.ixnorio.igreja.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import com.bumptech.glide.Glide

import java.util.Locale

import org.jetbrains.anko.AnkoLogger

class MenuAdapter(val context: Context,
                  val itens: List<ItemMenu>,
                              val onClickListener: (ItemMenu) -> Unit) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>(), AnkoLogger {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        return MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_menu_scroll, parent, false))
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val item = itens[position]

        // The image loads on every bind because holders are recycled across positions.
        Glide.with(context).load(item.image?.url).into(holder.imagem)

        // Name in the device language, falling back to English
        val locale = Locale.getDefault().toString()
        holder.tiulo?.text = when {
            // The match ignores case, so a locale such as "pt_BR" lands here; a null Portuguese
            // name falls back to English, which may also be null.
            locale.startsWith("pt", true) -> item.nomePortuguesBrasil ?: item.nomeIngles
            locale.startsWith("es", true) -> item.nomeEspanhol ?: item.nomeIngles
            else -> item.nomeIngles
        }

        // The listener is set again on each bind, so a recycled row reports the item it shows now.
        holder.itemView.setOnClickListener { onClickListener.invoke(item) }
    }

    override fun getItemCount(): Int = itens.size


    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tiulo: TextView? = itemView.findViewById(br.com.ixnorio.guara.R.id.titulo)
        val imagem = itemView.findViewById<ImageView>(br.com.ixnorio.guara.R.id.imagem)
    }
}

/*
 * Binds a list of Noticia to item_noticias rows. onCreateViewHolder inflates a row, the holder
 * looks up its three views once, and onBindViewHolder fills them for each position. Tapping a row
 * hands that Noticia to clickListener.
 */
package br.com.ixnorio.igreja.noticias

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import com.squareup.picasso.Picasso

import org.jetbrains.anko.AnkoLogger

class NoticiasAdapter(
    val context: Context,
    val noticias: List<Noticia>,
    private val clickListener: (Noticia) -> Unit,
    private val shareNoticia: (Noticia) -> Unit
) : androidx.recyclerview.widget.RecyclerView.Adapter<NoticiasAdapter.NoticiasViewHolder>(), AnkoLogger {

    override fun onBindViewHolder(holder: NoticiasViewHolder, position: Int) {
        val noticia = noticias[position]
        holder.description.text = noticia.descricao
        // The summary is hidden when it is null or empty. Its text is still set, with null
        // replaced by "" so fromHtml always gets a string.
        holder.resumo.visibility =
            if (TextUtils.isEmpty(noticia.resumo)) View.GONE else View.VISIBLE
        holder.resumo.text = HtmlCompat.fromHtml(noticia.resumo ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        // The listener is set again on every bind, so a recycled row always reports the item it
        // currently shows.
        holder.itemView.setOnClickListener { clickListener(noticia) }
        Log.d(noticia.imagemPrincipal, "noticiaaaas")
        // Picasso shows the placeholder while the image loads, then resizes it to 374x293 px and
        // center-crops it.
        Picasso.get().load(noticia.imagemPrincipal).placeholder(R.drawable.placeholder_ministerios).resize(374,293).centerCrop().into(holder.imagem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticiasViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_noticias, parent, false)
        return NoticiasViewHolder(v)
    }

    override fun getItemCount(): Int {
        return noticias.size
    }

    class NoticiasViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val description = view.findViewById<TextView>(R.id.description)
        val imagem = view.findViewById<ImageView>(R.id.imagem)
        val resumo = view.findViewById<TextView>(R.id.resumo)
    }
}

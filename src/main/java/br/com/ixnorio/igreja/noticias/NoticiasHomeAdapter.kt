/*
 * Binds news items to the home-screen row layout item_noticia_home and loads each image with
 * Glide. Tapping the content area passes only the item's id to clickListener. Tapping the share
 * area passes the whole Noticia to shareNoticia.
 */
package br.com.ixnorio.igreja.noticias

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class NoticiasHomeAdapter(
    val context: Context,
    val noticias: List<Noticia>,
    private val clickListener: (Int) -> Unit,
    private val shareNoticia: (Noticia) -> Unit
) : RecyclerView.Adapter<NoticiasHomeAdapter.NoticiasViewHolder>() {

    override fun onBindViewHolder(holder: NoticiasViewHolder, position: Int) {
        val noticia = noticias[position]
        // description and imagem are handled as nullable. content and share use !!, so a row
        // layout without content or content_share throws on bind.
        holder.description?.text = noticia.descricao
        holder.content!!.setOnClickListener { clickListener(noticia.id) }
        holder.share!!.setOnClickListener { shareNoticia(noticia) }
        // Glide shows the placeholder until the image arrives. Loading is skipped when the row has
        // no imagem view.
        holder.imagem?.let {
            Glide.with(context)
                    .load(noticia.imagemPrincipal)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder_ministerios))
                    .into(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticiasViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_noticia_home, parent, false)
        return NoticiasViewHolder(v)
    }

    override fun getItemCount(): Int {
        return noticias.size
    }

    class NoticiasViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * description and imagem are looked up with ids from br.com.ixnorio.guara.R, while content
         * and share use this package's R.
         */
        val description = view.findViewById<TextView>(br.com.ixnorio.guara.R.id.description)
        val imagem = view.findViewById<ImageView>(br.com.ixnorio.guara.R.id.imagem)
        val content = view.findViewById<FrameLayout>(R.id.content)
        val share = view.findViewById<ConstraintLayout>(R.id.content_share)
    }
}

/*
 * Shows a list of events in a RecyclerView with one inflated row per event, filling an image, a
 * title and two buttons. onCreateViewHolder inflates the row, and the holder looks up its views
 * once. onBindViewHolder then reads the event at the given position and wires the callbacks. The
 * ticket button passes the whole event, while the other button passes only its id.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class InscricoesAdapter(
    val context: Context,
    val eventos: List<Evento>,
    val clickListener: (Int) -> Unit,
    val verIngressoClickListener: (Evento) -> Unit
) : RecyclerView.Adapter<InscricoesAdapter.InscricoesViewHolder>() {

    class InscricoesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imagem = itemView.findViewById<ImageView>(br.com.ixnorio.guara.R.id.imagem)
        val titulo = itemView.findViewById<TextView>(br.com.ixnorio.guara.R.id.titulo)
        val btnVerIngresso = itemView.findViewById<View>(br.com.ixnorio.guara.R.id.btnVerIngresso)
        val btnVerEvento = itemView.findViewById<View>(R.id.btnVerEvento)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InscricoesViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_inscricao, parent, false)
        return InscricoesViewHolder(view)
    }

    override fun getItemCount(): Int {
        return eventos.size
    }

    override fun onBindViewHolder(holder: InscricoesViewHolder, position: Int) {
        val evento = eventos[position]

        // Any view lookup may return null, so binding skips missing views through safe calls. The
        // image is made visible, and Glide loads the event image URL into it, showing a
        // placeholder while it loads.
        holder.imagem?.apply {
            visibility = View.VISIBLE
            Glide.with(this@InscricoesAdapter.context)
                .load(evento.image?.url)
                .apply(RequestOptions.placeholderOf(R.drawable.bg_mural))
                .into(this)
        }

        holder.titulo?.text = evento.nome
        // Listeners are set again on every bind, so a recycled row calls back with its current
        // event rather than an earlier one.
        holder.btnVerIngresso?.setOnClickListener {
            verIngressoClickListener(evento)
        }
        holder.btnVerEvento?.setOnClickListener {
            clickListener(evento.id)
        }
    }
}

/*
 * Binds each notification to an item_notificacao row with its title, body and relative date. The
 * title font shows whether the notification was seen, and a row tap is forwarded to the callback
 * passed in. The list is fixed at construction, so the activity supplies a new adapter for each
 * update.
 */
package br.com.ixnorio.igreja.notificacao

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.getPrettyPastTime

import io.github.inflationx.calligraphy3.CalligraphyUtils

class NotificacoesAdapter(
    val context: Context,
    val notificacoes: List<Notificacao>,
    val notificacaoClicked: (Notificacao) -> Unit
)
    : RecyclerView.Adapter<NotificacoesAdapter.NotificacoesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificacoesViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_notificacao, parent, false)
        return NotificacoesViewHolder(view)
    }

    override fun getItemCount(): Int = notificacoes.size

    /**
     * A null dataCadastro leaves the date text empty instead of showing an old value from a
     * recycled row.
     */
    override fun onBindViewHolder(holder: NotificacoesViewHolder, position: Int) {
        val notificacao = notificacoes[position]

        holder.titulo.text = notificacao.titulo
        // Seen notifications get the light font, unseen ones the heavy font
        CalligraphyUtils.applyFontToTextView(holder.titulo, Typeface.createFromAsset(context.assets, if (notificacao.visto) "fonts/AvenirLTStd-Light.otf" else "fonts/AvenirLTStd-Heavy.otf"))
        holder.body.text = notificacao.corpo

        holder.data.text = notificacao.dataCadastro?.let {
            it.getPrettyPastTime(context)
        } ?: ""

        // Each bind replaces the listener, so a recycled holder always reports the notification it
        // currently shows.
        holder.itemView.setOnClickListener {
            notificacaoClicked(notificacao)
        }
    }


    /**
     * Looks up the row's views once when the row is inflated, so binding does no further lookups.
     */
    class NotificacoesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titulo = itemView.findViewById<TextView>(R.id.titulo)
        val body = itemView.findViewById<TextView>(R.id.body)
        val data = itemView.findViewById<TextView>(R.id.data)
        val icOpen = itemView.findViewById<ImageView>(R.id.icNext)

    }


}

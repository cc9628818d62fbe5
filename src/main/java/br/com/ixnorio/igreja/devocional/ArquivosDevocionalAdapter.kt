/*
 * RecyclerView adapter that shows each ArquivoDevocional from the given list as a row titled with
 * its originalName. Tapping a row hands that file to the onArquivoClicked callback supplied by the
 * caller.
 */
package br.com.ixnorio.igreja.devocional

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R

class ArquivosDevocionalAdapter (
    val context: Context,
    val arquivos: List<ArquivoDevocional>,
    val onArquivoClicked: (arquivo: ArquivoDevocional) -> Unit
): RecyclerView.Adapter<ArquivosDevocionalAdapter.ArquivosDevocionalViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArquivosDevocionalViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.item_arquivo_devocional, parent, false)
        return ArquivosDevocionalViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arquivos.size
    }

    override fun onBindViewHolder(holder: ArquivosDevocionalViewHolder, position: Int) {
        val arquivo = arquivos[position]

        holder.titulo.text = arquivo.originalName

        // The listener is set again on every bind, so a recycled row reports the file at its
        // current position.
        holder.itemView.setOnClickListener {
            onArquivoClicked.invoke(arquivo)
        }
    }

    class ArquivosDevocionalViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The view is looked up once per holder, so binding never searches the view tree again.
         */
        val titulo = itemView.findViewById<TextView>(R.id.arquivo)
    }
}

/*
 * Lists file entries in a RecyclerView and reports which one was tapped. Rows show the inflated
 * layout as it is: binding sets no text or image, only the click handler.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

class EstudoArquivoAdapter(
    val context: Context,
    val arquivos: List<ReuniaoCelula.Arquivo>,
    val clickListener: (ReuniaoCelula.Arquivo) -> Unit
): RecyclerView.Adapter<EstudoArquivoAdapter.EstudoArquivoViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EstudoArquivoViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_arquivo_estudo, parent, false)
        return EstudoArquivoViewHolder(view)
    }

    override fun getItemCount(): Int = arquivos.size

    override fun onBindViewHolder(holder: EstudoArquivoViewHolder, position: Int) {
        // The position is captured at bind time; because the list never changes, the index stays
        // valid for that row.
        holder.itemView.setOnClickListener { clickListener.invoke(arquivos[position]) }
    }

    class EstudoArquivoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}

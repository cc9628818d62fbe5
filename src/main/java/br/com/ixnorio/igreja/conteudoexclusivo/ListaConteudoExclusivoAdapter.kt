/*
 * Binds a list of exclusive contents, which the adapter owns, to RecyclerView rows showing title,
 * type and description. atualiza copies the given items in and redraws every row. The click
 * handler is read only when a row is tapped, so a listener set after the rows are bound still
 * takes effect.
 */
package br.com.ixnorio.igreja.conteudoexclusivo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R

/**
 * The exclusive contents of a registration. atualiza replaces the list; a tap goes to the
 * listener set with setOnItemClickListener (none by default).
 */
class ListaConteudoExclusivoAdapter(
    val context: Context,
    private val conteudos: MutableList<ConteudoExclusivo> = mutableListOf(),
    private var onItemClickListener: (ConteudoExclusivo) -> Unit = ListaConteudoExclusivoAdapterNoOp
) : RecyclerView.Adapter<ListaConteudoExclusivoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_conteudo_exclusivo, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = conteudos.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val conteudo = conteudos[position]
        holder.titulo.text = conteudo.titulo
        // tipoConteudo may be null, which leaves the type text empty.
        holder.tipo.text = conteudo.tipoConteudo?.descricao
        holder.descricao.text = conteudo.descricao
        holder.itemView.setOnClickListener { onItemClickListener(conteudo) }
    }

    fun atualiza(conteudos: List<ConteudoExclusivo>) {
        this.conteudos.clear()
        this.conteudos.addAll(conteudos)
        // notifyDataSetChanged redraws every row, since no per-item difference is computed.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (ConteudoExclusivo) -> Unit) {
        onItemClickListener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titulo: TextView = itemView.findViewById(R.id.titulo)
        val tipo: TextView = itemView.findViewById(R.id.tipo)
        val descricao: TextView = itemView.findViewById(R.id.descricao)
    }
}

// Default item callback for ListaConteudoExclusivoAdapter that does nothing
internal object ListaConteudoExclusivoAdapterNoOp : ((ConteudoExclusivo) -> Unit) {
    /**
     * Ignores the tap, so rows respond to clicks but do nothing until setOnItemClickListener is
     * called.
     */
    override fun invoke(conteudo: ConteudoExclusivo) {}
}

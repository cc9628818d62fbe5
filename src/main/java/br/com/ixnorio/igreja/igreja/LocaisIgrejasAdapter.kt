/*
 * Supplies church location rows to a RecyclerView and lets the user narrow them by text. The full
 * list in locais never changes, while locaisMostrar holds the subset currently shown. filter
 * rebuilds that subset and redraws every row. Each bound row passes its location to btnMapaClicked
 * when its map button is pressed.
 */
package br.com.ixnorio.igreja.igreja

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R

class LocaisIgrejasAdapter(
    val context: Context,
    val locais: List<LocalIgreja>,
    val btnMapaClicked: (local: LocalIgreja) -> Unit
) : RecyclerView.Adapter<LocaisIgrejasAdapter.LocaisIgrejasViewHolder>() {

    /**
     * Starts as a copy of every location, so all rows show until filter is first called.
     */
    private var locaisMostrar: List<LocalIgreja> = locais.toList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocaisIgrejasViewHolder {
        return LocaisIgrejasViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_local_igreja, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return locaisMostrar.size
    }

    override fun onBindViewHolder(holder: LocaisIgrejasViewHolder, position: Int) {
        val local = locaisMostrar[position]

        holder.titulo.text = local.igreja
        // Null or empty parts are dropped, so "Rua A" and "Cidade" give "Rua A, Cidade", while a
        // missing street gives just "Cidade" with no stray comma.
        holder.endereco.text = listOf(local.logradouro, local.cidade)
            .filter { !it.isNullOrEmpty() }
            .joinToString(", ")

        holder.complemento.text = local.referencia
        holder.complemento.visibility = if (local.referencia.isNullOrEmpty()) View.GONE else View.VISIBLE

        // The map button is shown only when both coordinates are non-empty. The else branch hides
        // it explicitly because a recycled holder may still be visible from a previous row.
        if (!local.latitude.isNullOrEmpty() && !local.longitude.isNullOrEmpty()) {
            holder.btnMapa.visibility = View.VISIBLE
            holder.btnMapa.setOnClickListener { btnMapaClicked(local) }
        } else {
            holder.btnMapa.visibility = View.GONE
        }
    }

    fun filter(query: String) {
        locaisMostrar =
            if (query.isEmpty()) locais.toList()
            else locais.filter {
                // Non-null fields are joined with spaces and matched case-insensitively, so a
                // query hits any one field. The cep and complemento fields are searched even
                // though the row never displays them.
                listOf(it.igreja, it.cidade, it.cep, it.complemento, it.referencia, it.logradouro)
                    .filterNotNull().joinToString(" ")
                    .contains(query, true)
            }
        notifyDataSetChanged()
    }

    class LocaisIgrejasViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titulo: TextView = itemView.findViewById(R.id.titulo)
        val endereco: TextView = itemView.findViewById(R.id.endereco)
        val complemento: TextView = itemView.findViewById(R.id.complemento)
        val btnMapa: Button = itemView.findViewById(R.id.btnMapa)
    }
}

/*
 * Shows a fixed list of user addresses in a RecyclerView, one inflated row per address holding a
 * single summary line. Tapping a row passes that address to the caller's lambda. Addresses whose
 * country code equals ObjetoSpinnerPais.PAIS_BRASIL leave out the postal code; all others include
 * it.
 */
package br.com.ixnorio.igreja.conta

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

class EnderecoAdapter(
    val context: Context,
    val enderecos: List<EnderecoUsuario>,
    private val clickListener: (EnderecoUsuario) -> Unit
) : RecyclerView.Adapter<EnderecoAdapter.RecyclerViewHolder>() {

    class RecyclerViewHolder(cell: View) : RecyclerView.ViewHolder(cell) {
        /**
         * Nullable lookup, so binding skips the text when the row has no such view.
         */
        val endereco = cell.findViewById<TextView?>(br.com.ixnorio.guara.R.id.endereco)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val endereco = LayoutInflater.from(context).inflate(R.layout.item_cadastro_endereco, parent, false)
        return RecyclerViewHolder(endereco)
    }

    override fun getItemCount(): Int {
        return enderecos.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val cell = enderecos[position]
        // Rows are recycled, so the listener is set on every bind to capture the address now at
        // this position.
        holder.itemView.setOnClickListener { clickListener(cell) }
        // Null and empty parts are dropped before joining. For example, logradouro "Rua A" with a
        // null cidade and an empty estado gives "Rua A", and a non-Brazil address with
        // codigoPostal "123" gives "Rua A, 123". A null pais takes the non-Brazil branch.
        holder.endereco?.text = if (cell.pais?.codigo == ObjetoSpinnerPais.PAIS_BRASIL) {
            listOfNotNull(cell.logradouro, cell.cidade, cell.estado)
                .filter { it.isNotEmpty() }
                .joinToString(separator = ", ")
        } else {
            listOfNotNull(cell.logradouro, cell.cidade, cell.estado, cell.codigoPostal)
                .filter { it.isNotEmpty() }
                .joinToString(separator = ", ")
        }
    }
}

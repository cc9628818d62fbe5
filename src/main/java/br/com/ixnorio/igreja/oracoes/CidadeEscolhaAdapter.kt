/*
 * Shows a list of city names, each in an item_cidade_escolha row. A click on a row passes that
 * row's string to the opcaoEscolhida callback. Callers replace opcoes and then call
 * notifyDataSetChanged to refresh the rows.
 */
package br.com.ixnorio.igreja.oracoes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R

class CidadeEscolhaAdapter(
    val context: Context,
    var opcoes: List<String>,
    val opcaoEscolhida: (String) -> (Unit)
) : RecyclerView.Adapter<CidadeEscolhaAdapter.CidadeEscolhaViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CidadeEscolhaViewHolder {
        return CidadeEscolhaViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cidade_escolha, parent, false))
    }

    /**
     * Empty opcoes gives zero rows, which is how the screen shows no results.
     */
    override fun getItemCount(): Int = opcoes.count()

    override fun onBindViewHolder(holder: CidadeEscolhaViewHolder, position: Int) {
        val cidade = opcoes[position]
        holder.cidade.text = cidade
        // The listener captures the string bound now, so a recycled row reports its current city,
        // not an earlier one.
        holder.itemView.setOnClickListener {
            opcaoEscolhida(cidade)
        }
    }


    class CidadeEscolhaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cidade = itemView.findViewById<TextView>(R.id.cidade)
    }
}

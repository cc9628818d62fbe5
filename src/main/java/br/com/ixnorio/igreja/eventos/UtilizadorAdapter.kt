/*
 * Shows one editable name field per ticket being bought. Each field's TextWatcher copies the typed
 * text into utilizadores and into that ticket's IngressoComprar.utilizador. The holder keeps its
 * watcher so the next bind can detach it first.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R

class UtilizadorAdapter(
    val context: Context, val ingressosComprar: List<IngressoComprar>,
    val nomeComprador: String
) :
    RecyclerView.Adapter<UtilizadorAdapter.UtilizadorViewHolder>() {

    /**
     * Starts with one entry per ticket, all set to the buyer's name. Example: three tickets give
     * [nome, nome, nome].
     */
    val utilizadores = MutableList(ingressosComprar.size) { nomeComprador }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): UtilizadorViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_utilizador, parent, false)

        return UtilizadorViewHolder(view)

    }

    override fun getItemCount() = ingressosComprar.size

    override fun onBindViewHolder(holder: UtilizadorViewHolder, position: Int) {

        val ingresso = ingressosComprar[position]

        holder.tipoIngresso.text = ingresso.tipoIngresso.descricao
        // Example: the second of three tickets shows "2/3".
        holder.numeroIngresso.text = "${position + 1}/${ingressosComprar.size}"

        // A recycled row still carries the watcher of the ticket it showed before; it must go
        // before setText below, or it would write this row's text into that other ticket.
        holder.utilizador.removeTextChangedListener(holder.textWatcher)

        // Only the first ticket is prefilled with the buyer's name. The watcher is attached after
        // this setText, so this initial text reaches neither utilizadores nor ingresso.utilizador.
        if (position >= 1) {
            holder.utilizador.setText("")
        } else {
            holder.utilizador.setText(nomeComprador)
        }

        // The watcher captures this bind's position and ingresso. onTextChanged writes the full
        // current text to both.
        holder.textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                utilizadores[position] = s.toString()
                ingresso.utilizador = s.toString()
            }

        }
        holder.utilizador.addTextChangedListener(holder.textWatcher)

    }


    class UtilizadorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val numeroIngresso: TextView = itemView.findViewById(R.id.numeroIngresso)
        val utilizador: EditText = itemView.findViewById(R.id.utilizador)
        val tipoIngresso: TextView = itemView.findViewById(R.id.tipoIngresso)
        /**
         * Kept so that onBindViewHolder can remove it before rebinding.
         */
        var textWatcher: TextWatcher? = null
    }
}

/*
 * Shows users in a RecyclerView and reports taps on a row's add or delete container through
 * callback, passing true for add and false for delete. When tipoVisitante is true, the shown list
 * starts as visitantes itself and each row hides add and shows delete. Otherwise it starts as a
 * copy of visitantes without the users whose id is in ids. filter swaps the shown list for a name
 * or email match. adiciona and remove keep the shown list, visitantes and ids in step, and each
 * ends with a full refresh.
 */
package br.com.ixnorio.igreja.celula

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.conta.Usuario

class UsuarioAdapter(
    private val context: Context,
    private var visitantes: MutableList<Usuario>,
    private val tipoVisitante: Boolean,
    private val ids: MutableList<Int>,
    private val callback: (visitante: Boolean, user: Usuario) -> Unit
) : RecyclerView.Adapter<UsuarioAdapter.UsuarioViewHolder>() {

    /**
     * Built from the constructor arguments, so it is ready before the first getItemCount, and it
     * may be the very same object as visitantes.
     */
    private var listaSemRepetidos: MutableList<Usuario> = filtraUsuariosJaAdicionados()

    /**
     * When tipoVisitante is true this returns visitantes itself, not a copy, so changes to the
     * result change visitantes; otherwise it returns a fresh list.
     */
    private fun filtraUsuariosJaAdicionados(): MutableList<Usuario> {
        return if (!tipoVisitante) {
            this.filtraVisitantesAdicionados()
        } else {
            this.visitantes
        }
    }

    class UsuarioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nomeVisitante: TextView = itemView.findViewById(R.id.txtNome)
        val emailVisitante: TextView = itemView.findViewById(R.id.txtEmail)
        val containerAdicionar: LinearLayout = itemView.findViewById(R.id.container_adicionar_visitante)
        val containerExcluir: LinearLayout = itemView.findViewById(R.id.container_excluir_visitante)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsuarioViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_visitante, parent, false)
        return UsuarioViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listaSemRepetidos.size
    }

    override fun onBindViewHolder(holder: UsuarioViewHolder, position: Int) {
        val visitante = listaSemRepetidos[position]
        // Visitor rows hide add and show delete; other rows leave both containers' visibility
        // untouched.
        if (tipoVisitante) {
            holder.nomeVisitante.text = visitante.nome
            holder.emailVisitante.text = visitante.email
            holder.containerAdicionar.visibility = View.GONE
            holder.containerExcluir.visibility = View.VISIBLE
        } else {
            holder.nomeVisitante.text = visitante.nome
            holder.emailVisitante.text = visitante.email
        }

        // Listeners are set on every bind so that a recycled holder reports the user now at its
        // position.
        holder.containerExcluir.setOnClickListener {
            callback(false, visitante)
        }

        holder.containerAdicionar.setOnClickListener {
            callback(true, visitante)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun filter(query: String) {
        val filteredList = if (query.isNotEmpty()) {
            // Keeps users whose nome or email contains query in any case, and a null field never
            // matches; for example, query "ANA" keeps a user named "Mariana".
            filtraUsuariosJaAdicionados().filter {
                it.nome?.contains(query, ignoreCase = true) == true || it.email?.contains(query, ignoreCase = true) == true
            } as MutableList<Usuario>
        } else {
            // An empty query shows the whole list again: visitantes itself when tipoVisitante, so
            // later adiciona and remove change that list, otherwise visitantes less the added users.
            filtraUsuariosJaAdicionados()
        }
        // After a search this is a new list, not visitantes, which adiciona and remove detect by
        // identity.
        this.listaSemRepetidos = filteredList
        notifyDataSetChanged()
    }

    // Drops the users whose ids are already in the added list
    private fun filtraVisitantesAdicionados(): MutableList<Usuario> {
        val listaSemAdicionados = mutableListOf<Usuario>()
        listaSemAdicionados.addAll(this.visitantes)
        this.visitantes.forEach { visitante ->
            if (ids.contains(visitante.id)) {
                listaSemAdicionados.remove(visitante)
            }
        }
        return listaSemAdicionados
    }

    @SuppressLint("NotifyDataSetChanged")
    fun adiciona(usuario: Usuario?) {
        // A null usuario is ignored and nothing is refreshed. During a search the shown list is a
        // copy, so visitantes gets the user too and keeps it once the search is cleared.
        if (usuario != null) {
            // An identity check, not equality: when the shown list is visitantes, one add covers
            // both lists.
            if (this.listaSemRepetidos !== this.visitantes) this.visitantes.add(usuario)
            this.listaSemRepetidos?.add(usuario)
            // Recording the id makes the next non-visitor filtering hide this user.
            this.ids.add(usuario.id)
            this.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun remove(usuario: Usuario?) {
        // As in adiciona, a user removed during a search leaves visitantes as well.
        if (usuario != null) {
            if (this.listaSemRepetidos !== this.visitantes) this.visitantes.remove(usuario)
            this.listaSemRepetidos?.remove(usuario)
            // On a list of Int this removes the first matching id value, not the element at that
            // index.
            this.ids.remove(usuario.id)
            this.notifyDataSetChanged()
        }
    }
}

/*
 * Shows a cell meeting's attendance list in a RecyclerView, one row per presence record with a
 * photo, a name and a checkbox marking attendance. Each record is drawn as leader, co-leader or
 * plain participant depending on which of its fields is set, and only the matching role label is
 * made visible. Ticking or unticking the box, or tapping anywhere on the row, writes flagPresente
 * on the record itself and then hands that record to the callback given to the constructor.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class PresencaAdapter(
        private val context: Context,
        private val participantes: List<ReuniaoCelula.ReuniaoPresenca>,
        private val onClickListener: (ReuniaoCelula.ReuniaoPresenca) -> Unit
) : RecyclerView.Adapter<PresencaAdapter.ParticipantesViewHolder>() {

    override fun onBindViewHolder(holder: ParticipantesViewHolder, position: Int) {
        val participante: ReuniaoCelula.ReuniaoPresenca = participantes[position]
        var url: String = ""
        var nome = ""
        var esteveCelula: Boolean = false
        // Roles are tried in order leader, co-leader, participant; the first non-null one decides
        // name, photo and label, so a record with several roles is shown only under the first.
        if (participante.lider != null) {

            val lider: UsuarioParticipante? = participante.lider?.usuario

            val sobrenome = if (lider?.sobrenome == null) {
                ""
            } else {
                lider.sobrenome
            }

            val nomeCompleto = lider?.nome + " " + sobrenome

            // split("") yields length + 2 parts, so long names are cut to 20 chars
            if (nomeCompleto.split("").size > 24) {
                nome = nomeCompleto.substring(0, 20) + "... "
            } else {
                nome = lider?.nome + " " + sobrenome
            }

            // url stays empty when the user has no image url.
            if (lider?.image?.url != null) {
                url = lider.image?.url.toString()
            }

            // A null flagPresente counts as absent.
            esteveCelula = participante.flagPresente ?: false

            // A recycled holder may carry the other role's label, so it is hidden.
            holder.txtLider.visibility = View.VISIBLE
            holder.txtCoLider.visibility = View.GONE
        } else {
            if (participante.coLider != null) {
                val colider: UsuarioParticipante? = participante.coLider?.usuario

                val sobrenome = if (colider?.sobrenome == null) {
                    ""
                } else {
                    colider.sobrenome
                }

                val nomeCompleto = colider?.nome + " " + sobrenome

                // Example: name and surname joined into 23 characters split into 25 parts, so the
                // row shows the first 20 characters and an ellipsis; 22 characters give 24 parts
                // and are kept whole.
                if (nomeCompleto.split("").size > 24) {
                    nome = nomeCompleto.substring(0, 20) + "..."
                } else {
                    nome = colider?.nome + " " + sobrenome
                }

                if (colider?.image?.url != null) {
                    url = colider.image?.url.toString()
                }

                esteveCelula = participante.flagPresente ?: false
                holder.txtLider.visibility = View.GONE
                holder.txtCoLider.visibility = View.VISIBLE

            } else {
                if (participante.participante != null) {

                    val participant: UsuarioParticipante? = participante.participante?.usuario

                    val sobrenome = if (participant?.sobrenome == null) {
                        ""
                    } else {
                        participant.sobrenome
                    }

                    val nomeCompleto = participant?.nome + " " + sobrenome

                    if (nomeCompleto.split("").size > 24) {
                        nome = nomeCompleto.substring(0, 20) + "... "
                    } else {
                        nome = participant?.nome + " " + sobrenome
                    }

                    if (participant?.image?.url != null) {
                        url = participant.image?.url.toString()
                    }

                    esteveCelula = if (participante.flagPresente != null) {
                        participante.flagPresente!!
                    } else false

                    // A plain participant shows neither role label.
                    holder.txtLider.visibility = View.GONE
                    holder.txtCoLider.visibility = View.GONE

                }
            }
        }
        holder.titulo?.text = nome
        // The photo is cropped to a circle, with ic_perfil as the placeholder.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.ic_perfil)
                .into(holder.imagem)

        // Tapping the row toggles the checkbox, so a row tap and a box tap end in the same
        // listener.
        holder.itemView.setOnClickListener {
            // Setting isChecked here fires the change listener attached below, which reports the
            // change to onClickListener.
            if (holder.check.isChecked) {
                holder.check.isChecked = false
                participante.flagPresente = false
            } else {
                holder.check.isChecked = true
                participante.flagPresente = true
            }
        }
        // A recycled holder may still be ticked for an earlier row: it is cleared before this
        // row's listener is attached, so the earlier row is not reported as absent.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = false
        // Both directions store the new state on the record and pass the same record to
        // onClickListener, which must read flagPresente to learn whether it was ticked or cleared.
        holder.check.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                participante.flagPresente = true
                onClickListener.invoke(participante)
            } else {
                participante.flagPresente = false
                onClickListener.invoke(participante)
            }

        }
        // The box was cleared just above, so ticking it here is a real change and fires the
        // listener: binding a present row also calls onClickListener with that record.
        if (esteveCelula) {
            holder.check.isChecked = true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantesViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row gets its layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.item_presenca, parent, false)
        return ParticipantesViewHolder(view)
    }

    /**
     * The count is read from the list held since construction.
     */
    override fun getItemCount() = participantes.size

    /**
     * Looks each row view up once per inflated row, so rebinding a recycled row costs no further
     * findViewById calls.
     */
    class ParticipantesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imagem: ImageView = itemView.findViewById(R.id.imagem)
        val titulo: TextView? = itemView.findViewById(R.id.txtNome)
        val check: CheckBox = itemView.findViewById(R.id.esteve_presente)
        val txtLider: TextView = itemView.findViewById(R.id.txtLider)
        val txtCoLider: TextView = itemView.findViewById(R.id.txtColider)
    }
}

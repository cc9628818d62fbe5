/*
 * Shows a checklist of who attended a cell meeting and keeps the checked people in a shared list.
 * If the meeting already has a presence list, that list is shown as is. Otherwise the cell's
 * participants are fetched through the view model and joined with the leader and co-leader as
 * unchecked entries. Each toggle in PresencaAdapter calls estaPresente, which adds a Presenca to
 * the companion list or removes one from it. onCreateView must run first, since initAdapter writes
 * to the RecyclerView it binds.
 */
package br.com.ixnorio.igreja.celula

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R

class ReportarReuniaoPresencaFragment(
    val celula: Celula,
    val reuniao: ReuniaoCelula?,
    val celulaViewModel: CelulaViewModel
) : Fragment() {

    /**
     * Bound in onCreateView, and initAdapter relies on it already being set, including when it is
     * called from the asynchronous participant callback.
     */
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_reportar_reuniao_presenca, container, false)
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerPresenca)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null meeting and an empty presence list both lead to building a fresh list.
        val listaPresencaReuniao = reuniao?.listaPresenca
        if (listaPresencaReuniao.isNullOrEmpty()) {
            configuraListaParticipantes()
        } else {
            initAdapter(listaPresencaReuniao)
        }
    }

    private fun configuraListaParticipantes() {
        // Throws if the cell has no id. If the callback delivers null, no adapter is set and the
        // screen stays empty.
        celulaViewModel.getParticipantes(celula.id!!) { participantes ->
            if (participantes != null) {
                val listaParticipantes = arrayListOf<ReuniaoCelula.ReuniaoPresenca>()

                // The leader and co-leader get their own entries with participante left null and
                // the person placed in the lider or coLider slot, so each later Presenca fills the
                // right id field.
                celula.lider?.let { lider ->
                    val presenca = ReuniaoCelula.ReuniaoPresenca(
                        id = lider.id,
                        flagPresente = false,
                        participante = null,
                        lider = Participantes(
                            id = lider.id,
                            usuario = UsuarioParticipante(
                                id = lider.id,
                                email = lider.email,
                                nome = lider.nome,
                                sobrenome = lider.sobrenome,
                                celula = true,
                                telefone = lider.telefone,
                                image = Imagem(lider.image?.url ?: "")
                            )
                        ),
                        coLider = null
                    )
                    listaParticipantes.add(presenca)
                }

                celula.coLider?.let { coLider ->
                    val presenca = ReuniaoCelula.ReuniaoPresenca(
                        id = coLider.id,
                        flagPresente = false,
                        participante = null,
                        lider = null,
                        coLider = Participantes(
                            id = coLider.id,
                            usuario = UsuarioParticipante(
                                id = coLider.id,
                                email = coLider.email ?: "",
                                nome = coLider.nome,
                                sobrenome = coLider.sobrenome,
                                celula = true,
                                telefone = coLider.telefone,
                                image = Imagem(coLider.image?.url ?: "")
                            )
                        )
                    )
                    listaParticipantes.add(presenca)
                }

                // Every fetched participant starts unchecked. sortedBy is stable, so after sorting
                // the leader stays ahead of the co-leader. Names are compared upper-cased, so
                // "ana" and "Ana" sort together.
                participantes.forEach {
                    val presenca = ReuniaoCelula.ReuniaoPresenca(
                        id = it.id,
                        flagPresente = false,
                        participante = it,
                        lider = null,
                        coLider = null
                    )
                    listaParticipantes.add(presenca)
                }

                // Entries without a participante (leader, co-leader) sort first
                initAdapter(listaParticipantes.sortedBy { it.participante?.usuario?.nome?.toUpperCase() })
            }
        }
    }

    private fun initAdapter(lista: List<ReuniaoCelula.ReuniaoPresenca>) {
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Keeps up to 50 off-screen item views before they are recycled.
        recyclerView.setItemViewCacheSize(50)
        // Nothing is shown when the fragment has no context, for example when the participants
        // callback arrives after the fragment has detached.
        recyclerView.adapter = PresencaAdapter(context ?: return, lista) { presenca ->
            estaPresente(presenca)
        }
    }

    /**
     * Copies one checkbox state into listaPresenca. For example, checking a leader with id 7 adds
     * Presenca(participante = null, lider = 7, colider = null). Unchecking removes the first
     * element equal to a Presenca built from the same three ids.
     */
    private fun estaPresente(presenca: ReuniaoCelula.ReuniaoPresenca) {
        if (presenca.flagPresente == true) {
            listaPresenca.add(
                Presenca(
                    participante = presenca.participante?.id,
                    lider = presenca.lider?.id,
                    colider = presenca.coLider?.id
                )
            )
        } else {
            listaPresenca.remove(
                Presenca(
                    participante = presenca.participante?.id,
                    lider = presenca.lider?.id,
                    colider = presenca.coLider?.id
                )
            )
        }
    }

    companion object {
        /**
         * Held in the companion object, so one list is shared by every instance of this fragment
         * rather than owned by a single one.
         */
        var listaPresenca: ArrayList<Presenca> = arrayListOf()
    }
}

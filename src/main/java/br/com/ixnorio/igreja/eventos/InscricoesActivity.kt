/*
 * Lists the events the logged-in user is registered for. onCreate sets up the toolbar and calls
 * getInscricoes, which shows a progress view and then either an error message, an empty-list
 * message or a RecyclerView of events. Tapping an event stores its id in Prefs and opens
 * EventoActivity. Tapping its tickets fetches the event, then that event's tickets, one after the
 * other, and opens IngressosActivity with both.
 */
package br.com.ixnorio.igreja.eventos

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import kotlinx.android.synthetic.main.activity_inscricoes.*
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class InscricoesActivity : BaseActivity() {

    /**
     * The id goes to EventoActivity through Prefs.onCLickID, not through an intent extra.
     */
    private val showEvento: (Int) -> Unit = { id ->
        Prefs(this).onCLickID = id
        startActivity<EventoActivity>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inscricoes)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.evento_inscricoes_titulo))

        // Runs on every onCreate, so a recreated activity fetches the list again.
        getInscricoes()
    }

    private fun getInscricoes() {
        progress.visibility = View.VISIBLE
        eventoViewModel.getEventosUsuarioInscrito { eventos ->
            progress.visibility = View.GONE
            // A null result means the request failed, which is kept apart from an empty list.
            if (eventos == null) {
                msgFail.text = getString(R.string.evento_inscricoes_error)
                msgFail.visibility = View.VISIBLE
            } else {
                if (!eventos.isEmpty()) {
                    // The layout manager and adapter are set only when there is at least one
                    // event.
                    recyclerIngressos.layoutManager = LinearLayoutManager(this)
                    recyclerIngressos.adapter = InscricoesAdapter(this, eventos,
                            showEvento,
                            { eventoIngressosClicked ->
                                val dialog = indeterminateProgressDialog(R.string.evento_ingressos_loading)
                                // The dialog closes only when the tickets (or a failure) come back.
                                eventoViewModel.getEvento(this, eventoIngressosClicked.id) { evento ->
                                    if (evento == null) {
                                        // The dialog must be dismissed on each exit path here,
                                        // because nothing else closes it.
                                        dialog.dismiss()
                                        toast(R.string.evento_ingressos_erro)
                                    } else eventoViewModel.getIngressosUsuarioEvento(evento.id) { ingressos ->
                                        dialog.dismiss()
                                        if (ingressos != null) {
                                            // Both results go as extras under the keys "evento"
                                            // and "ingressos".
                                            startActivity<IngressosActivity>("evento" to evento, "ingressos" to ingressos)
                                        } else {
                                            toast(R.string.evento_ingressos_erro)
                                        }
                                    }
                                }
                            }
                    )
                } else {
                    // A successful but empty result reuses msgFail with the empty-list text.
                    msgFail.text = getString(R.string.evento_inscricoes_empty)
                    msgFail.visibility = View.VISIBLE
                }
            }
        }
    }
}

/*
 * Shows the user's church cells: onCreate sets the toolbar and label texts, then buscarCelulas
 * asks celulasViewModel for all cells and, only if that succeeds, for the user's cells. With both
 * lists it fills one list section, saves all cells to prefs, and wires clicks to the detail and
 * search screens. Any failed load shows msgFail instead.
 */
package br.com.ixnorio.igreja.celula

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import kotlinx.android.synthetic.main.activity_celulas.*
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

/**
 * Top-level lateinit, so reading it before onCreate assigns it throws.
 */
lateinit var prefs: Prefs

class CelulasActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_celulas)
        // Assigned before buscarCelulas so salvarCelulas finds prefs initialized.
        prefs = Prefs(this)
        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, termoCelulas.toUpperCase())
        buscarCelulas()
        placeholderText.text = getString(R.string.celula_placeholder, termoCelulas)
        search.text = getString(R.string.celula_busca_hint, termoCelula.toUpperCase())
        labelCelulasTodas.text = getString(R.string.celula_label_disponiveis, termoCelulas).capitalize()
        labelCelulasParticipantes.text =getString(R.string.celula_label_participo, termoCelulas)

    }

    fun salvarCelulas(celulas: List<Celula>) { prefs.celulas = celulas }

    private fun buscarCelulas() {
        // The dialog is dismissed either when the first load fails or when the second one returns.
        val dialog = indeterminateProgressDialog(getString(R.string.celula_loading, termoCelulas))

        // Loads all cells first, then the ones the user takes part in
        celulasViewModel.getCelulas { celulasTodas ->
            if(celulasTodas != null) {
                // Runs only after all cells loaded, because setInfoCelulas needs both lists
                // together.
                celulasViewModel.getCelulasUsuario { celulasUsuario ->
                    dialog.dismiss()
                    if(celulasUsuario != null) {
                        setInfoCelulas(celulasTodas, celulasUsuario)
                        // Saved only when both loads succeed; a failed user load leaves prefs
                        // unchanged.
                        salvarCelulas(celulasTodas)
                    }
                    else{
                        msgFail.text = getString(R.string.celula_erro,termoCelulas)
                        msgFail.visibility = View.VISIBLE
                    }

                }
            }
            else{
                dialog.dismiss()
                msgFail.text = getString(R.string.celula_erro,termoCelulas)
                msgFail.visibility = View.VISIBLE
            }

        }


    }

    internal fun setInfoCelulas(celulasTodas:List<Celula>,celulasUsuario:List<Celula>) {
        // participante is true when the clicked id is in the user's list, e.g. user ids 3 and 7:
        // clicking 7 gives true, clicking 5 gives false.
        val abrirDetalhe : (Celula) -> (Unit) = { celulaClicked ->
            val participante = celulasUsuario.any { c -> c.id == celulaClicked.id }
            startActivity<DetalheCelulaActivity>("idCelula" to celulaClicked.id, "participante" to participante)
        }

        // Only one section is shown: all cells when the user takes part in none, otherwise just
        // the user's cells.
        if(celulasUsuario.isEmpty()){
            layoutCelulasTodas.visibility=View.VISIBLE
            recyclerTodasCelulas.layoutManager = LinearLayoutManager(this)
            recyclerTodasCelulas.adapter = CelulasAdapter(this, celulasTodas, abrirDetalhe)
        }else{
            layoutCelulasParticipante.visibility=View.VISIBLE
            recyclerCelulasParticipante.layoutManager = LinearLayoutManager(this)
            recyclerCelulasParticipante.adapter = CelulasAdapter(this, celulasUsuario, abrirDetalhe)
        }

       // The search screen receives the user's cells, which may be empty.
       cardBusca.setOnClickListener {
            startActivity<BuscaCelulasActivity>("celulasParticipantes" to celulasUsuario)
        }

    }
}

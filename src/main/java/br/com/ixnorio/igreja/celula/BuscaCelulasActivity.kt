/*
 * Lists the cells saved in Prefs, filters them as the user types, and opens a cell's detail
 * screen. The caller must pass the cells the user takes part in under the "celulasParticipantes"
 * extra. If it is missing, the screen shows an error toast and closes. Each tapped cell is checked
 * by id against that list, and the result is sent to DetalheCelulaActivity as the "participante"
 * flag.
 */
package br.com.ixnorio.igreja.celula

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import kotlinx.android.synthetic.main.activity_busca_celulas.*
import org.jetbrains.anko.startActivity

class BuscaCelulasActivity : BaseActivity() {

    private var adapter: CelulasAdapter? = null
    lateinit var prefs: Prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_busca_celulas)
        prefs = Prefs(this)
        initBgBusca()
        getCelulasExtra()

        btnCancelar.setOnClickListener { onBackPressed() }

        closeKeyboard()
    }

    private fun initBgBusca() {
        // Drawable alpha runs from 0 to 255, so 39 leaves the background about 15% opaque.
        bgBusca.background.alpha = 39
        // Fills the string resource's placeholder with termoCelula and upper-cases the whole hint.
        busca.queryHint = getString(R.string.celula_busca_hint, termoCelula).toUpperCase()
    }

    private fun getCelulasExtra() {
        if (intent.hasExtra("celulasParticipantes")) {

            val celulas = prefs.celulas
            val celulasParticipantes = intent
                .getSerializableExtra("celulasParticipantes") as List<Celula>

            Log.d("celuletinhas:", celulas.toString())

            // When Prefs has no stored cells, no adapter or search listener is set up, so the list
            // stays empty.
            if (celulas != null) {
                initCelulas(celulas, celulasParticipantes)
            }

        } else {
            Toast.makeText(
                this, getString(R.string.celula_erro, termoCelulas), Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }

    private fun initCelulas(celulas: List<Celula>, celulasParticipantes: List<Celula>) {
        recyclerResultados.layoutManager = LinearLayoutManager(this)
        adapter = CelulasAdapter(this, celulas) { celulaClicked ->

            val participante = celulasParticipantes.any { it.id == celulaClicked.id }

            startActivity<DetalheCelulaActivity>(
                "idCelula" to celulaClicked.id,
                "participante" to participante
            )
        }
        recyclerResultados.adapter = adapter
        busca.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submit and every text change both filter the list, so results update on each
                // keystroke. A null query is treated as an empty string.
                adapter?.filter(query ?: "")
                return true
            }

            override fun onQueryTextChange(query: String?): Boolean {
                adapter?.filter(query ?: "")
                return true
            }
        })
    }
}

/*
 * Shows the saved prayer plans in a list, or an empty-state layout when there are none, and lets
 * the user create, edit or delete a plan. The plans LiveData on planosViewModel drives the screen.
 * Each emission switches between the two layouts and rebuilds the RecyclerView adapter. Deleting
 * from a plan's options sheet goes back through planosViewModel, so the list refreshes when the
 * observer next fires.
 */
package br.com.ixnorio.igreja.plano

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.jetbrains.anko.info

class PlanoOracaoActivity : BaseActivity() {

    /**
     * Assigned at the start of onCreate, before anything else in this class runs.
     */
    lateinit var prefs : Prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plano_oracao)

        prefs = Prefs(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The title comes from the "titulo" intent extra and is null when the caller did not put
        // one.
        initDarkToolbar(toolbar, intent.getStringExtra("titulo"))

        initPlanos()

        findViewById<Button>(R.id.btnDefinir).setOnClickListener {
            NovoPlanoDialog(this).show()
        }
    }

    private fun initPlanos() {
        // The observer is tied to this activity's lifecycle. It receives the current list first,
        // then every later change.
        planosViewModel.planos.observe(this, Observer {
            if(it.isNullOrEmpty()) {
                findViewById<NestedScrollView>(R.id.layoutPlanos).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutEmpty).visibility = View.VISIBLE
            } else {
                findViewById<NestedScrollView>(R.id.layoutPlanos).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutEmpty).visibility = View.GONE

                // Each non-empty emission sets a new layout manager and a new adapter holding that
                // list, rather than updating the old adapter.
                setAdapter(it)
            }
        })
    }

    private fun setAdapter(planos : List<Plano>) {
        findViewById<RecyclerView>(R.id.recyclerPlanos).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerPlanos).adapter = PlanosAdapter(this, planos) {
            opcoesClicked(it)
            info { "opcoes clicked $it" }
        }
    }

    /**
     * Builds a bottom sheet with cancel, delete and edit buttons. Every button dismisses the sheet
     * after its action.
     */
    private fun opcoesClicked(plano : Plano) {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.dialog_opcoes_plano,null)

        view.findViewById<Button>(R.id.btnCancelar).setOnClickListener {
            dialog.dismiss()
        }

        view.findViewById<Button>(R.id.btnExcluir).setOnClickListener {
            // The view model cancels the plan's alarms and then deletes it. The list updates
            // through the observer in initPlanos, not here.
            planosViewModel.removePlano(plano)
            dialog.dismiss()
        }

        view.findViewById<Button>(R.id.btnEditar).setOnClickListener {
            // Passing the plan opens the dialog for editing. The button in onCreate opens it
            // without a plan, to create one.
            NovoPlanoDialog(this,plano).show()
            dialog.dismiss()
        }

        dialog.setContentView(view)

        dialog.show()
    }

}

/*
 * Shows a list of devotionals and opens one when tapped. onCreate sets the layout, creates Prefs,
 * sets a dark toolbar titled from the "titulo" extra, then starts the load. The load shows a
 * blocking progress dialog and asks devocionalViewModel for the list asynchronously. When the
 * answer comes, the RecyclerView is filled with a DevocionaisAdapter, or msgFail is shown if the
 * result is null.
 */
package br.com.ixnorio.igreja.devocional

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import kotlinx.android.synthetic.main.activity_devocionais.*
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class DevocionaisActivity : BaseActivity() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: Prefs
    /**
     * Kept as a field so both the load callback and onDestroy can dismiss it; it stays null until
     * initDevocionais runs.
     */
    private var dialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_devocionais)

        prefs = Prefs(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, intent.getStringExtra("titulo"))

        initDevocionais()

    }

    fun initDevocionais() {

        // The dialog cannot be cancelled, so the screen stays blocked until the request answers;
        // the callback always dismisses it, or onDestroy does, and an answer that comes after the
        // screen is destroyed (e.g. rotated) is dropped.
        dialog = indeterminateProgressDialog(getString(R.string.carregado_conteudo)) {
            setCancelable(false)
        }

        devocionalViewModel.getDevocionais { devocionais ->
            if (isDestroyed) return@getDevocionais

            dialog?.dismiss()

            // A null list (network failure or empty body) takes the run branch. An empty but
            // non-null list shows an empty recycler and leaves msgFail hidden.
            devocionais?.let {


                recycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                recycler.adapter = DevocionaisAdapter(this, it, showDevocinal)
            } ?: run {
                dialog?.dismiss()
                msgFail.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Dismissing here keeps a dialog that is still showing from outliving the activity's window.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Handed to the adapter as its click handler. It stores the tapped item's id in Prefs, then
     * starts DevocionalActivity with the whole Devocional as the serializable "devocional" extra.
     */
    val showDevocinal: (Devocional) -> Unit = {
        Prefs(this).onCLickID = it.id
        startActivity<DevocionalActivity>("devocional" to it)
    }

}

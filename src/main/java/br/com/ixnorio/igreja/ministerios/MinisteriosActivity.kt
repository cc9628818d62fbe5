/*
 * Shows the list of ministries. On creation it shows a progress dialog, asks
 * `ministeriosViewModel` for the list and, in the callback, either fills the RecyclerView or shows
 * `msgFail`. Tapping a row stores its id in Prefs and opens MinisterioActivity with no extras
 * attached.
 */
package br.com.ixnorio.igreja.ministerios

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import kotlinx.android.synthetic.main.activity_ministerios.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class MinisteriosActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ministerios)
        initDarkToolbar(toolbar, intent.getStringExtra("titulo"))

        initMinisterios()
    }

    fun initMinisterios() {
        // `setCancelable(false)` keeps the dialog up until the callback dismisses it. The
        // repository calls back on both success and failure, so the dialog is always closed.
        val dialog = indeterminateProgressDialog(getString(R.string.ministerios_carregando)) {
            setCancelable(false)
        }
        ministeriosViewModel.getMinisterios(this) { ministerios ->
            dialog.dismiss()
            // A null list means the request failed or the response had no body, and `msgFail`
            // shows its layout text. An empty list replaces that text with the empty message
            // first.
            ministerios?.let {
                if (it.isNotEmpty()) {
                    recycler.layoutManager = LinearLayoutManager(this)
                    recycler.adapter = MinisteriosAdapter(this, it) { id ->
                        Prefs(this).onCLickID = id
                        startActivity<MinisterioActivity>()
                    }
                } else {
                    msgFail.text = getString(R.string.ministerios_empty)
                    msgFail.visibility = View.VISIBLE
                }
            } ?: run { msgFail.visibility = View.VISIBLE }
        }
    }
}

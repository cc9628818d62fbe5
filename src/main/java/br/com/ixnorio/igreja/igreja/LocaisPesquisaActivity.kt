/*
 * Loads church locations through igrejaViewModel once on create, with a progress dialog showing
 * meanwhile. It then either fills a RecyclerView with a LocaisIgrejasAdapter or reveals a failure
 * message. The search box is wired only after a successful load, and each text change drives the
 * adapter's filter. A row's map button opens its coordinates in the Google Maps app when that app
 * can handle the intent, otherwise in a browser.
 */
package br.com.ixnorio.igreja.igreja

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import org.jetbrains.anko.browse
import org.jetbrains.anko.indeterminateProgressDialog

class LocaisPesquisaActivity : BaseActivity() {

    /**
     * Stays null until the load succeeds, so the search listener's safe call does nothing before
     * then.
     */
    var adapter: LocaisIgrejasAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_locais_pesquisa)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.locais_brasil_titulo))

        buscaIgrejas()
    }

    private fun buscaIgrejas() {
        val progress = indeterminateProgressDialog(getString(R.string.locais_brasil_loading))

        igrejaViewModel.getLocaisIgrejas {
            progress.dismiss()

            // A null result counts as a failed load. The dialog has already been dismissed in
            // either case.
            if (it != null) {
                findViewById<RecyclerView>(R.id.recyclerLocais).layoutManager = LinearLayoutManager(this)
                adapter = LocaisIgrejasAdapter(this, it, { local ->
                    val strUri = "http://maps.google.com/maps?q=loc:" + local.latitude + "," + local.longitude
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(strUri))

                    // Prefer the Google Maps app, fall back to the browser
                    intent.`package` = "com.google.android.apps.maps"
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        browse(strUri)
                    }
                })
                findViewById<RecyclerView>(R.id.recyclerLocais).adapter = adapter
                initSearch()
            } else {
                findViewById<TextView>(R.id.msgFail).visibility = View.VISIBLE
            }
        }
    }

    fun initSearch() {
        findViewById<SearchView>(R.id.search).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(query: String?): Boolean {
                // A null query is treated as empty, which restores the full list.
                adapter?.filter(query ?: "")

                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens on each change.
                return false
            }
        })
    }
}

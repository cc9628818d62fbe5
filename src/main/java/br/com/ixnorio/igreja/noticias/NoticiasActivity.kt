/*
 * Shows a list of news items. onCreate sets the layout, assigns prefs and sets the toolbar title
 * from the "titulo" extra. It then calls initNoticias, which blocks the screen with a progress
 * dialog while noticiaViewModel loads the items. The result either shows the failure message or
 * fills the RecyclerView with a NoticiasAdapter. The adapter receives the two lambdas below, so
 * taps on a row come back here to open or share an item.
 */
package br.com.ixnorio.igreja.noticias

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.Prefs

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class NoticiasActivity : BaseActivity() {

   /**
    * Assigned in onCreate, so shareNoticia must not run before onCreate or the lateinit access
    * throws.
    */
   lateinit var prefs: Prefs

    val shareNoticia: (noticia: Noticia) -> Unit = {
        noticia ->
            if (prefs.usuario != null && prefs.usuario!!.id != 0) {
                val shareIntent = Intent()

                val noticiaID = noticia.id
                val userID = prefs.usuario!!.id

                //get website
                val website = Constants.SITE_URL + getString(R.string.site_lang) + "/10/" + "compartilhamento/noticia/$noticiaID/$userID"

                // The link ends with the news id and then the user id, for example news 5 shared
                // by user 9 gives ".../compartilhamento/noticia/5/9". The intent has no explicit
                // target, so the system resolves a handler for plain text.
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.noticia_compartilhar_link, noticia.descricao, getString(R.string.app_name), website))
                shareIntent.type = "text/plain"
                startActivity(shareIntent)
            } else {
                val bodyText = getString(R.string.noticia_compartilhar_login)
                showDialogLogin("Login", bodyText)
            }
    }

    /**
     * Saves the tapped id in Prefs before opening NoticiaActivity, which receives the whole
     * Noticia under the extra key "noticia".
     */
    val showNoticia: (noticia: Noticia) -> Unit = { noticia ->
        Prefs(this).onCLickID = noticia.id
        startActivity<NoticiaActivity>(
                "noticia" to noticia
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noticias)
        prefs = Prefs(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, intent.getStringExtra("titulo"))

        //Iniciar Noticias
        initNoticias()
    }

    fun initNoticias() {
        // The dialog cannot be cancelled, so only the callback's dismiss removes it.
        val progressDialog = indeterminateProgressDialog(getString(R.string.noticias_carregando)) {
            setCancelable(false)
        }

        noticiaViewModel.getNoticias(this) { noticias ->
            progressDialog.dismiss()
            // A null result and an empty list are both shown as failure, and the RecyclerView then
            // gets no adapter.
            if (noticias == null || noticias.isEmpty()) {
                findViewById<TextView>(R.id.msgFail).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                findViewById<RecyclerView>(R.id.recycler).adapter = NoticiasAdapter(this, noticias, showNoticia, shareNoticia)
            }
        }
    }
}

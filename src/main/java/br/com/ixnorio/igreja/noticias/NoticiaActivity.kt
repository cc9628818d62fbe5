/*
 * Shows one news item. onCreate sets up prefs and the toolbar, then initNoticia blocks the screen
 * with a progress dialog and asks noticiaViewModel for the item whose id is stored in prefs. The
 * callback fills the screen through setInfoNoticia, which loads the image pager, the HTML body and
 * summary, a localized date line and the share area. shareNoticia sends a referral link carrying
 * the news id and the stored user's id, or asks the user to log in.
 */
package br.com.ixnorio.igreja.noticias

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.ViewPager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.SlidingImageAdapter
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.viewpagerindicator.CirclePageIndicator

import java.text.SimpleDateFormat
import java.util.Locale

import org.jetbrains.anko.indeterminateProgressDialog

class NoticiaActivity : BaseActivity() {
    
    /**
     * Assigned in onCreate before initNoticia reads prefs.onCLickID from it; any earlier access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: Prefs
    /**
     * Shared by the fetch callback and onDestroy, which both dismiss it.
     */
    private var progressDialogLocal: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noticia)

        prefs = Prefs(this)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initDarkToolbar(toolbar, resources.getString(R.string.noticia_titulo))

        initNoticia()
    }

    private fun initNoticia() {
        var noticiaOld: Noticia? = null
        if (intent.hasExtra("noticia")) {
            noticiaOld = intent.getSerializableExtra("noticia") as Noticia
        }
        val noticiaID = prefs.onCLickID

        progressDialogLocal = indeterminateProgressDialog(
            getString(R.string.noticia_carregando)
        ) {
            // Not cancelable, so the dialog stays until the fetch callback or onDestroy dismisses it.
            setCancelable(false)
        }

        // The fetch is keyed by prefs.onCLickID, not by the extra's id. With no result and no
        // extra, the screen shows an error and closes. An answer that comes after the screen is
        // destroyed (e.g. rotated) is dropped.
        noticiaViewModel.getNoticia(this, noticiaID) {
            if (isDestroyed) return@getNoticia
            progressDialogLocal?.dismiss()
            if (it != null) {
                setInfoNoticia(it)
            } else {
                // Reached only when the fetch gives null; the copy from the extra is then shown as
                // is.
                if (noticiaOld != null) {
                    setInfoNoticia(noticiaOld!!)
                } else {
                    Toast.makeText(
                        this@NoticiaActivity,
                        getString(R.string.noticia_erro),
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
        }
    }

    private fun setInfoNoticia(noticia: Noticia) {
        // Each image yields its url, else its imageName, else an empty string; with no images the
        // list holds only imagemPrincipal or an empty string, so setImages always gets at least
        // one entry.
        val imagens = if (noticia.imagens != null && noticia.imagens.isNotEmpty()) {
            noticia.imagens.map { it.url ?: it.imageName ?: "" }
        } else {
            listOf(noticia.imagemPrincipal ?: "")
        }

        setImages(imagens)

        findViewById<TextView>(R.id.conteudo).text =
            HtmlCompat.fromHtml(noticia.conteudo, HtmlCompat.FROM_HTML_MODE_LEGACY)

        findViewById<TextView>(R.id.titulo).text = noticia.descricao

        // The summary is hidden when resumo is null or empty; the next line still sets its text,
        // with an empty string for null.
        findViewById<TextView>(R.id.resumo).visibility = if (noticia.resumo != null && noticia.resumo!!.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.resumo).text = HtmlCompat.fromHtml(noticia.resumo?:"", HtmlCompat.FROM_HTML_MODE_LEGACY)

        findViewById<TextView>(R.id.conteudo).setLinksClickable(true)
        findViewById<TextView>(R.id.conteudo).movementMethod = LinkMovementMethod.getInstance()

        //transformar a data
        val dataString = noticia.dataCadastro
        // Expects a numeric zone offset such as -0300. HH is the 24-hour clock field.
        val date = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()
        ).parse(dataString)

        // Reformats the parsed instant as dd/MM/yyyy/ plus the hora_format pattern, so the pieces
        // below can be cut by fixed position.
        val data = SimpleDateFormat(
            dateFormatLocale(),
            Locale.getDefault()
        ).format(date.time)

        Log.d("data", data)

        // Needs twelve month names in calendar order, because the index is the month number minus
        // one.
        val meses = resources.getStringArray(R.array.mesesCompletos)
        // Day is taken from positions 0..1, month from 3..4, year from 6..9, and time from after
        // the third slash; a month of 03 picks meses[2]. hora_format must contain no slash, or
        // split("/")[3] gets only part of the time.
        val infoData =
            getString(
                R.string.noticia_data,
                data.substring(0, 2),
                meses[data.substring(3, 5).toInt() - 1],
                data.substring(6, 10),
                data.split("/")[3]
            )
        findViewById<TextView>(R.id.data).text = infoData


        // Sharing is offered only when usuarioViewModel has a user; otherwise the share area is
        // hidden.
        if (usuarioViewModel.usuario != null) {
            findViewById<LinearLayout>(R.id.contentShare).setOnClickListener {
                shareNoticia(noticia)
            }
        } else {
            findViewById<LinearLayout>(R.id.contentShare).visibility = View.GONE
        }
    }

    private fun setImages(imagens:List<String>){
        if (imagens.isNotEmpty()) {
            findViewById<ViewPager>(R.id.pager).adapter =
                SlidingImageAdapter(
                    this, imagens
                )
            findViewById<CirclePageIndicator>(R.id.indicator).setViewPager(
                findViewById<ViewPager>(
                    R.id.pager
                )
            )

            val density = resources.displayMetrics.density

            //Set circle indicator radius
            findViewById<CirclePageIndicator>(R.id.indicator).radius = 3 * density

        } else {
            findViewById<ViewPager>(R.id.pager).visibility = View.GONE
            findViewById<CirclePageIndicator>(R.id.indicator).visibility = View.GONE
        }
    }

    private fun shareNoticia(noticia: Noticia) {
        // A second check on the stored user: a missing user or an id of 0 shows a login dialog
        // instead of sharing.
        if (prefs.usuario != null && prefs.usuario!!.id != 0) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND

            val link = "${Constants.SITE_URL}${getString(R.string.site_lang)}/10/compartilhamento"
            // The referral link adds the news id and the sharer's user id to the site's sharing
            // path, and it goes out as plain text with the title and app name.
            val referal = "$link/noticia/${noticia.id}/${prefs.usuario!!.id}"
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Notícia: ${noticia.descricao}\n${getString(R.string.app_name)}\n$referal"
            )
            sendIntent.type = "text/plain"
            startActivity(sendIntent)
        } else {
            val message = getString(R.string.noticia_compartilhar_login)
            showDialogLogin("Login", message)
        }
    }

    override fun onDestroy() {
        // Dismisses the dialog when the screen closes before the fetch answers.
        progressDialogLocal?.dismiss()
        super.onDestroy()
    }

    /**
     * Its dd/MM/yyyy/ prefix must stay fixed, because setInfoNoticia slices the result by
     * position.
     */
    fun dateFormatLocale(): String {
        return "dd/MM/yyyy/${getString(R.string.hora_format)}"
    }
}

/*
 * Shows one devotional: it reads a fallback copy from the launching intent, asks
 * devocionalViewModel for the devotional whose id is stored in Prefs, and waits behind a blocking
 * progress dialog. setInfoDevocional then fills the image, title, HTML body, formatted date,
 * category tags, file list and share button. The dialog field is shared by the fetch callback and
 * onDestroy, and both dismiss it. prefs must be set in onCreate before initDevocional runs,
 * because the fetch reads the stored id from it.
 */
package br.com.ixnorio.igreja.devocional

import android.app.ProgressDialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.PdfViewerActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_devocional.*
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity

class DevocionalActivity : BaseActivity() {

    lateinit var prefs: Prefs
    /**
     * Held so that onDestroy can dismiss the dialog if the screen closes before the fetch callback
     * arrives.
     */
    private var dialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_devocional)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initDarkToolbar(toolbar, termoDevocional)

        prefs = Prefs(this)
        initDevocional()
    }

    private fun initDevocional() {
        // The extra is cast with a non-null cast, so it is only read when the key is present;
        // otherwise the fallback is null.
        val salvo: Devocional? = if (intent.hasExtra("devocional")) {
            intent.getSerializableExtra("devocional") as Devocional
        } else {
            null
        }
        // The id of the devotional to fetch is read from Prefs, not from the intent.
        val onCLickID = prefs.onCLickID

        dialog = indeterminateProgressDialog(getString(R.string.noticia_carregando)) {
            // The dialog cannot be cancelled, so the screen waits for the callback, which
            // dismisses it before anything else, or for onDestroy.
            setCancelable(false)
        }
        // The fetched devotional wins; the one passed in the intent is only a fallback, and with
        // neither the screen shows an error and closes. An answer that comes after the screen is
        // destroyed (e.g. rotated) is dropped.
        devocionalViewModel.getDevocional(onCLickID) { devocional ->
            if (isDestroyed) return@getDevocional
            dialog?.dismiss()

            if (devocional != null) {
                setInfoDevocional(devocional)
            } else {
                if (salvo != null) {
                    setInfoDevocional(salvo)
                } else {

                    Toast.makeText(
                        this,
                        getString(R.string.noticia_erro),
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
        }
    }

    private fun setInfoDevocional(devocional: Devocional) {
        // A null or empty file list hides the list view. Otherwise each file opens in
        // PdfViewerActivity with its url.
        if (devocional.arquivos.isNullOrEmpty()) {
            recyclerArquivos.visibility = View.GONE
        } else {
            with(recyclerArquivos) {
                layoutManager = LinearLayoutManager(this@DevocionalActivity)
                adapter = ArquivosDevocionalAdapter(
                    this@DevocionalActivity,
                    devocional.arquivos,
                    onArquivoClicked = { arquivo ->
                        startActivity<PdfViewerActivity>("url" to arquivo.url)
                    }
                )
            }
        }

        // A null image url leaves the placeholder drawable in the pager view.
        Glide.with(this)
            .load(devocional.image?.url)
            .apply(RequestOptions.placeholderOf(R.drawable.placeholder_devocionais))
            .into(pager)

        // A null body becomes empty text.
        conteudo.text = HtmlCompat.fromHtml(devocional.conteudo ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        titulo.text = devocional.descricao

        // Links in the HTML only respond to taps once LinkMovementMethod is set.
        conteudo.linksClickable = true
        conteudo.movementMethod = LinkMovementMethod.getInstance()

        // The pattern's Z expects a numeric offset such as -0300. The stored text is parsed and
        // then reformatted with the pattern from dateFormatLocale.
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(devocional.dataCadastro)
        // The reformatted text always starts with "dd/MM/yyyy/", which the fixed substring
        // positions below rely on. For example, characters 3 to 4 being "03" select meses[2].
        val data = SimpleDateFormat(dateFormatLocale(), Locale.getDefault()).format(date)

        // data is "dd/MM/yyyy/<hora>": day, month name, year and time are cut out of it
        val meses = resources.getStringArray(R.array.mesesCompletos)
        val dataDevocional = getString(
            R.string.noticia_data,
            data.substring(0, 2),
            meses[data.substring(3, 5).toInt() - 1],
            data.substring(6, 10),
            data.split("/")[3]
        )
        this.dataDevocional.text = dataDevocional

        if (devocional.categorias.isNullOrEmpty()) {
            layoutTags.visibility = View.GONE
        } else {
            // Each category name becomes one inflated tag view, upper-cased with the default
            // locale.
            devocional.categorias.map { categoria -> categoria.nome }.forEach { nome ->
                val view = LayoutInflater.from(this).inflate(R.layout.item_tag_devocional, layoutTags, false)
                val tag = view.findViewById<TextView>(R.id.textTag)

                // Drawable alpha runs from 0 to 255, so 39 gives the tag background about 15%
                // opacity.
                tag.background.alpha = 39

                view.findViewById<TextView>(R.id.textTag).text = nome?.toUpperCase()
                layoutTags.addView(view)
            }
        }

        // The share text combines the title, app name and the church's two store links.
        contentShare.setOnClickListener {
            share(
                getString(
                    R.string.devocional_share,
                    devocional.descricao,
                    getString(R.string.app_name),
                    infoIgreja?.urlAppleStore,
                    infoIgreja?.urlGooglePlay
                )
            )
        }
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog from outliving its window when the fetch has not
        // answered yet.
        dialog?.dismiss()
        super.onDestroy()
    }

    /**
     * The part after the third slash comes from the hora_format resource. The date code reads it
     * with split("/")[3], so that format must contain no slash.
     */
    fun dateFormatLocale(): String {
        return "dd/MM/yyyy/" + getString(R.string.hora_format)
    }
}

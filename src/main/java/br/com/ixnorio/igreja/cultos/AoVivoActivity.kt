/*
 * Shows the current or latest live service and a list of upcoming services. getAoVivo shows a
 * progress dialog while the view model loads the data. It then fills the header card through
 * setLayoutAoVivo and the upcoming list through separaCultosDiasSemana. A null response shows an
 * error toast and closes the screen.
 */
package br.com.ixnorio.igreja.cultos

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.bumptech.glide.Glide

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_ao_vivo.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.share

class AoVivoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ao_vivo)

        val toolbar : Toolbar = findViewById(R.id.toolbar)
        // An absent "titulo" extra leaves the toolbar title empty.
        initDarkToolbar(toolbar, if (intent.hasExtra("titulo")) intent.getStringExtra("titulo") else "")

        getAoVivo()
    }

    private fun getAoVivo(){
        val progressDialog = indeterminateProgressDialog(R.string.videos_carregando)

        cultosViewModel.getAoVivo { data : ResponseAoVivo? ->
            if (isFinishing) {
                // If the screen is already closing, the callback returns without touching any
                // view.
                return@getAoVivo
            }

            progressDialog.dismiss()
            // Only a null response counts as a failure. A missing live item just hides its card,
            // and a null or empty cultos list shows the empty state.
            if (data != null) {
                mainLayout.visibility = View.VISIBLE
                if (data.cultoAoVivo != null) {
                    setLayoutAoVivo(data.cultoAoVivo)
                } else {
                    layoutAoVivo.visibility = View.GONE
                }
                if (data.cultos.isNullOrEmpty()) {
                    proximasEmpty.visibility = View.VISIBLE
                } else {
                    separaCultosDiasSemana(data.cultos)
                }
            } else {
                Toast.makeText(this, R.string.aovivo_erro, Toast.LENGTH_SHORT).show()
                finish()

            }
        }
    }

    private fun setLayoutAoVivo(aoVivo : InfoCultoAoVivo) {
        // SRC_IN tints the tag background with the chosen color and keeps its shape. live picks
        // the on-air color and text, otherwise the ultima variant.
        if (aoVivo.live) {
            tag.background.setColorFilter(PorterDuffColorFilter(resources.getColor(R.color.colorTagAoVivo), PorterDuff.Mode.SRC_IN))
            tag.text = getString(R.string.aovivo_tag_aovivo)
        } else {
            tag.background.setColorFilter(PorterDuffColorFilter(resources.getColor(R.color.colorTagAoVivoUltimo), PorterDuff.Mode.SRC_IN))
            tag.text = getString(R.string.aovivo_tag_ultima)
        }
        tituloAoVivo.text = aoVivo.titulo

        Glide.with(this)
                .load(aoVivo.coverLink)
                .into(imagem)

        imagem.setOnClickListener {
            this.abrirAoVivo(aoVivo, toolbar.title.toString())
        }

        btnCompartilhar.setOnClickListener {
            this.compartilharVideo()
        }
    }

    // Days from today until the given weekday (0 = Sunday)
    private fun posicaoDoDiaSemana(diaSemana : Int): Int {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 aligns it with diaSemana, and
        // negative results wrap into next week. On a Wednesday (4 - 1 = 3), diaSemana 1 gives -2,
        // which becomes 5.
        val pos = (diaSemana - (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1) )
        return if (pos < 0) pos + 7 else pos
    }

    private fun separaCultosDiasSemana(cultos : List<Culto>) {
        // The seven buckets are indexed by days from today, so index 0 holds today's recurring
        // services.
        val listaCultosSemana =  listOf<MutableList<Culto>>( mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf(), mutableListOf())
        val listaCultosData = mutableListOf<Culto>()

        cultos.forEach { culto ->
            if (culto.flagRecorrente && !culto.recorrencias.isNullOrEmpty()) {
                culto.recorrencias.forEach { recorrencia ->
                    val c = culto.copy()
                    c.recorrenciaShow = recorrencia
                    listaCultosSemana[posicaoDoDiaSemana(recorrencia.diaSemana)].add(c)
                }
            } else {
                listaCultosData.add(culto)
            }
        }

        // Dated services come first in their received order, then recurring entries from today
        // onward.
        val listaCultos = mutableListOf<Culto>()
        listaCultos.addAll(listaCultosData)
        listaCultosSemana.forEach {
            listaCultos.addAll(it)
        }

        if (listaCultos.isNotEmpty()) {
            recyclerProximas.layoutManager = LinearLayoutManager(this)
            recyclerProximas.adapter = ProximosAoVivoAdapter(this, listaCultos)
        } else {
            proximasEmpty.visibility = View.VISIBLE
        }
    }

    private fun compartilharVideo() {
        share("https://${infoIgreja?.codigo}.live-portal.example/live")
    }
}

/*
 * Shows the details of one cell meeting. onCreate sets the layout and toolbar, then
 * getReuniaoExtra reads two int extras. It shows a progress dialog while celulasViewModel fetches
 * the meeting, and a non-null result is passed to initInfo. Missing extras or a null result both
 * show a toast and close the screen. initInfo fills in the date and time range, then either the
 * linked study (title, tags, HTML content, attachments) or the free-theme description, and hides
 * any section that has no data. addTags inflates one tag view per category into the FlowLayout.
 */
package br.com.ixnorio.igreja.celula

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.CategoriaTag
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.FlowLayout.FlowLayout

import java.text.SimpleDateFormat
import java.util.TimeZone

import org.jetbrains.anko.browse
import org.jetbrains.anko.indeterminateProgressDialog

class ReuniaoActivity : BaseActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reuniao)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(
            toolbar,
            getString(R.string.celula_reuniao_titulo)
        )

        // This must run after setContentView, because the callback path reaches initInfo, which
        // looks up views in this layout.
        getReuniaoExtra()
    }

    private fun getReuniaoExtra()
    {
        // Both ids are needed to request the meeting, so if either one is absent the screen closes
        // before any loading starts.
        if (!intent.hasExtra("idReuniao") || !intent.hasExtra("idCelula"))
        {
            Toast.makeText(
                this@ReuniaoActivity,
                getString(R.string.celula_reuniao_erro, termoCelula),
                Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // The dialog is dismissed first thing in the callback, whether or not a meeting came back.
        val progress = indeterminateProgressDialog(getString(R.string.celula_detalhe_loading, termoCelula))

        celulasViewModel.getDetalhesReuniao(
            idCelula = intent.getIntExtra("idCelula", 0),
            idReuniao = intent.getIntExtra("idReuniao", 0),
            callback = { reuniao ->

                progress.dismiss()
                reuniao?.let {
                    initInfo(it)
                } ?: run {
                    Toast.makeText(
                        this@ReuniaoActivity,
                        getString(R.string.celula_reuniao_erro,  termoCelula),
                        Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        )
    }

    private fun initInfo(reuniao: ReuniaoCelula)
    {
        //init data
        reuniao.data?.let {
            findViewById<TextView>(R.id.data).visibility = View.VISIBLE

            // Formatting in UTC gives the same day on every device, whatever its local time zone.
            val dataReuniaoFormated = SimpleDateFormat("dd/MM/yyyy").apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(it)

            // The "dd/MM/yyyy" output always splits into exactly three parts (day, month, year),
            // which fill the three arguments of R.string.data.
            val splitData = dataReuniaoFormated.split("/")
            findViewById<TextView>(R.id.data).text = getString(R.string.data, splitData[0], splitData[1], splitData[2])
        } ?: run {
            findViewById<TextView>(R.id.data).visibility = View.GONE
        }

        //init horario
        val horarioText = if (reuniao.horarioInicio != null) {
            val horaFormatada = SimpleDateFormat(getString(R.string.hora_format)).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(reuniao.horarioInicio)

            // Gives "start separator end" when an end time exists and only the start otherwise.
            // With no start time the text is empty even if an end time is set.
            if (reuniao.horarioTermino != null) {
                "$horaFormatada ${getString(R.string.evento_sep_time_range)} ${SimpleDateFormat(getString(R.string.hora_format)).apply {  timeZone = TimeZone.getTimeZone("UTC") }.format(reuniao.horarioTermino)}"
            } else {
                horaFormatada
            }
        } else {
            ""
        }
        findViewById<TextView>(R.id.horario).text = horarioText

        // A meeting with a study shows the study's data. Without one, the run branch shows a fixed
        // title and the free-theme text instead.
        reuniao.estudo?.let { estudo ->
            findViewById<TextView>(R.id.titulo).text = estudo.descricao

            // A null category list and an empty one both hide the tag area.
            estudo.categorias?.let { categorias ->
                if (categorias.isNotEmpty()) addTags(categorias)
                else findViewById<FlowLayout>(R.id.layoutTags).visibility = View.GONE
            } ?: run {
                findViewById<FlowLayout>(R.id.layoutTags).visibility = View.GONE
            }

            //init texto
            findViewById<TextView>(R.id.descricao).text = HtmlCompat.fromHtml(estudo.conteudo ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

            estudo.arquivos?.let {
                if (it.isNotEmpty()) {
                    // Attachments scroll horizontally, and tapping one opens its url through
                    // browse.
                    findViewById<RecyclerView>(R.id.recyclerAnexos).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                    findViewById<RecyclerView>(R.id.recyclerAnexos).adapter = EstudoArquivoAdapter(this, it) { arquivo ->
                        browse(arquivo.url ?: "")
                    }
                } else {
                    findViewById<RecyclerView>(R.id.recyclerAnexos).visibility = View.GONE
                }
            } ?: run {
                findViewById<RecyclerView>(R.id.recyclerAnexos).visibility = View.GONE
            }
        } ?: run {

            // Only this branch makes links in the description tappable, by enabling link clicks
            // and setting LinkMovementMethod.
            findViewById<TextView>(R.id.titulo).text = getString(R.string.celula_reuniao_tema)
            findViewById<RecyclerView>(R.id.recyclerAnexos).visibility = View.GONE
            findViewById<TextView>(R.id.descricao).text = HtmlCompat.fromHtml(reuniao.descricaoTemaLivre ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            findViewById<TextView>(R.id.descricao).setLinksClickable(true)
            findViewById<TextView>(R.id.descricao).movementMethod = LinkMovementMethod.getInstance()

            findViewById<FlowLayout>(R.id.layoutTags).visibility = View.GONE
        }
    }

    /**
     * Each category name becomes one inflated tag view, added to layoutTags in list order.
     */
    private fun addTags(categorias: List<CategoriaTag>) = categorias.map { it.nome }
        .forEach { item ->

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "TAG $item")
            }

            // With attachToRoot false, the parent only supplies layout params, and the addView
            // call below attaches the view.
            val tagView = layoutInflater.inflate(
                R.layout.item_tag_celula,
                findViewById(R.id.layoutTags),
                false)

            // 39 out of 255 gives the tag background roughly 15% opacity.
            tagView.findViewById<TextView>(R.id.textTag).background.alpha = 39 //0-255
            tagView.findViewById<TextView>(R.id.textTag).text = item
            findViewById<FlowLayout>(R.id.layoutTags).addView(tagView)
        }
}

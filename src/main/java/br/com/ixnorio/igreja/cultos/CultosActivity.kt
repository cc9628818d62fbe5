/*
 * Loads the cultos, spreads them over the seven days starting today, and builds a heading plus a
 * vertical list for each day that has any. getCultos shows the progress bar and asks
 * cultosViewModel for data. Its callback hands a non-empty list to separaCultosDiasSemana or shows
 * msgFail. posicaoDoDiaSemana turns a weekday into a bucket offset from today, and
 * diaDaSemanaAbsoluto turns that offset back into a weekday for labels. The invite button in each
 * list opens a share sheet with plain text built from the culto and the stored church info.
 */
package br.com.ixnorio.igreja.cultos

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.diaDaSemana
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.mapIntToDia
import br.com.ixnorio.igreja.utils.Prefs

import kotlinx.android.synthetic.main.activity_cultos.*
import kotlinx.android.synthetic.main.item_titulo_dia_semana.view.*

import java.util.Calendar

class CultosActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cultos)
        initDarkToolbar(toolbar, getString(R.string.cultos_titulo))

        getCultos()
    }

    /**
     * The progress bar is hidden before any outcome is shown. A null result shows the error text,
     * and an empty list shows the empty text.
     */
    fun getCultos() {
        progress.visibility = View.VISIBLE
        cultosViewModel.getCultos { cultos ->
            progress.visibility = View.GONE

            cultos?.let {
                if (it.isNotEmpty()) {
                    separaCultosDiasSemana(it)
                } else {
                    msgFail.text = getString(R.string.cultos_empty)
                    msgFail.visibility = View.VISIBLE
                }
            } ?: run {
                msgFail.text = getString(R.string.cultos_erro)
                msgFail.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Both weekdays use 0 for Sunday through 6 for Saturday, because DAY_OF_WEEK runs 1..7 and one
     * is subtracted. The result is how many days ahead diaSemana falls, 0..6 when diaSemana is in
     * 0..6. Example: today Friday (5) and Monday (1) give -4, which becomes 3.
     */
    fun posicaoDoDiaSemana(diaSemana: Int): Int {
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        val dif = diaSemana - today
        return if (dif < 0) {
            return dif + 7
        } else {
            dif
        }
    }

    /**
     * Inverse of posicaoDoDiaSemana: with today 5, position 3 gives 8, which wraps to 1.
     */
    fun diaDaSemanaAbsoluto(posicao: Int) : Int {
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "today = $today")
        }

        val dif = today + posicao

        return if (dif > 6) {
            dif - 7
        } else {
            dif
        }
    }

    fun separaCultosDiasSemana(cultos: List<Culto>) {
        // Index 0 is today and index 6 is six days ahead.
        val cultosDiasSemana = listOf<ArrayList<Culto>>(ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList(), ArrayList())
        cultos.forEach { culto ->
            if (culto.flagRecorrente && !culto.recorrencias.isNullOrEmpty()) {
                culto.recorrencias?.forEach {
                    // Each recurrence gets its own copy, so every bucket entry carries its own
                    // recorrenciaShow for display and sorting.
                    val cultoRecorrente = culto.copy()
                    cultoRecorrente.recorrenciaShow = it
                    cultosDiasSemana[posicaoDoDiaSemana(it.diaSemana)].add(cultoRecorrente)
                }
            } else {
                // A culto without a date goes in the bucket for day 0.
                cultosDiasSemana[posicaoDoDiaSemana(culto.data?.diaDaSemana() ?: 0)].add(culto)
            }
        }

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, cultosDiasSemana.toString())
        }
        cultosDiasSemana.forEachIndexed { index, arrayList->
            if (arrayList.isNotEmpty()) {
                val tituloDia = layoutInflater.inflate(R.layout.item_titulo_dia_semana, null)

                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "dia $index / " + index.mapIntToDia(this))
                }
                tituloDia.diaSemana.text = diaDaSemanaAbsoluto(index).mapIntToDia(this)

                layoutCultos.addView(tituloDia)

                // Add a adapter
                val rvCultos = RecyclerView(this).apply {
                    layoutManager = LinearLayoutManager(this@CultosActivity)
                    // Entries are ordered by hour text compared as strings. Entries without
                    // recorrenciaShow have a null key and sort first.
                    adapter = CultosAdapter(this@CultosActivity, arrayList.sortedBy { it.recorrenciaShow?.horaString(this@CultosActivity) }, diaDaSemanaAbsoluto(index)) { culto ->
                        Prefs(this@CultosActivity).infoIgreja?.let {
                            val sendIntent = Intent().apply {
                                this.action = Intent.ACTION_SEND
                                // The day slot is null for non-recurring cultos and the address
                                // falls back to empty. Nothing is shared when Prefs has no
                                // infoIgreja.
                                val shareBody = getString(R.string.culto_convidar_text, culto.titulo,
                                        if (culto.recorrenciaShow != null) culto.recorrenciaShow!!.diaSemana.mapIntToDia(this@CultosActivity) else null, culto.recorrenciaShow?.horaString(this@CultosActivity),
                                        it.endereco ?: "", it.nome)
                                putExtra(Intent.EXTRA_TEXT, shareBody)
                                this.type = "text/plain"
                            }
                            startActivity(sendIntent)
                        }
                    }
                }

                layoutCultos.addView(rvCultos)
            }
        }

        // Shows the empty message when no heading or list was added to the layout.
        if (layoutCultos.childCount == 0) {
            msgFail.text = getString(R.string.cultos_empty)
            msgFail.visibility = View.VISIBLE
        }
    }
}

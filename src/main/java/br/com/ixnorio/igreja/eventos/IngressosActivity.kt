/*
 * Shows an event's tickets as swipeable pages and offers to save the event to a calendar. The
 * event and its tickets must arrive as serializable intent extras; without them the screen shows
 * an error and closes. The pager adapter gets two callbacks: one opens a dialog to rename a
 * ticket's holder, the other opens exclusive content for a ticket. The save button converts the
 * event's dates and address into the strings passed to calendarIntent.
 */
package br.com.ixnorio.igreja.eventos

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.conteudoexclusivo.ConteudoExclusivoActivity
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import kotlinx.android.synthetic.main.activity_ingressos.*
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IngressosActivity : BaseActivity() {
    private lateinit var evento: Evento
    private lateinit var ingressos: List<Ingresso>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ingressos)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.evento_ingressos_titulo))

        getIngressosExtra()

        // Tapping the background outside the content closes the screen.
        findViewById<View>(R.id.background).setOnClickListener {
            finish()
        }
    }

    private fun getIngressosExtra() {
        if (intent.hasExtra("evento") && intent.hasExtra("ingressos")) {
            evento = intent.getSerializableExtra("evento") as Evento
            ingressos = intent.getSerializableExtra("ingressos") as ArrayList<Ingresso>

            // The adapter is declared before the callbacks so the rename callback can reach it.
            // The callback only runs after a tap, and by then the adapter has been assigned below.
            var adapter: IngressosPagerAdapter? = null
            // The callback receives the page position and uses it both to pick the ticket and to
            // update that same page.
            val onUserEditClicked: (Int) -> Unit = { editarPosition ->
                val onNomeEditado: (String) -> Unit = { adapter?.setNomeUtilizador(it, editarPosition) }
                // Renames the ticket's holder on the server; once saved, the new name is applied
                // to the ticket page whose edit button was tapped.
                EditarUtilizadorFragment.getInstance(ingressos[editarPosition], onNomeEditado)
                        .show(supportFragmentManager, "TAG_EDITAR_UTILIZADOR")
            }
            val onClickVerConteudoExclusivo: (Ingresso) -> Unit = { ingresso ->
                startActivity<ConteudoExclusivoActivity>("ingresso" to ingresso)
            }

            adapter = IngressosPagerAdapter(
                this,
                evento,
                ingressos,
                true,
                onUserEditClicked,
                onClickVerConteudoExclusivo
            )

            pager.adapter = adapter
            // The tabs are bound after the pager has its adapter, so they match its pages.
            tab.setViewPager(pager)

            btnSalvarEvento.setOnClickListener {
                btnSalvarClicked()
            }

        } else {
            Toast.makeText(this, R.string.evento_erro, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun btnSalvarClicked() {
        val formatoSaida = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // Input dates are expected with a numeric zone offset such as -0300. Because no locale is
        // given, this format uses the device default locale.
        val formatoEntrada = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        val inicio: Date? =
                try {
                    // A date that is missing or fails to parse becomes null here instead of
                    // stopping the method.
                    formatoEntrada.parse(this.evento.dataInicio)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
        val fim: Date? = try {
            formatoEntrada.parse(this.evento.dataFim) } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        val nome = this.evento.nome
        val local = this.evento.local
        val enderecos = this.evento.enderecos
        // The address is empty only when there is no place and no address. Otherwise it joins
        // whichever of the place and the first address exist. For example, "Templo" and "Rua A"
        // give "Templo, Rua A", and a place with no addresses gives just "Templo".
        val endereco = if (local == null && (enderecos == null || enderecos.isEmpty())) ""
        else listOf(this.evento.local, if (enderecos != null && enderecos.isNotEmpty()) enderecos[0].toString() else null).filterNotNull().joinToString(", ")

        val dataInicio = try {
            // Formatting a null date throws, and the catch turns that into an empty string. So one
            // bad date still lets the other date and the calendar call go through.
            formatoSaida.format(inicio)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        val dataFim: String = try {
            formatoSaida.format(fim)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        calendarIntent(nome, endereco, dataInicio, dataFim)
    }

}

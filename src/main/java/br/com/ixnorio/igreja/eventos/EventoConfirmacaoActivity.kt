/*
 * Shows the confirmation screen for an event, with its image and a pager of tickets, read from the
 * launching Intent. getEventoExtra runs from onCreate and fills evento and ingressos. It wires the
 * save button only when both extras exist, so btnSalvarClicked never sees an uninitialized evento.
 * That handler turns the event's dates and address into plain strings for calendarIntent.
 */
package br.com.ixnorio.igreja.eventos

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.conteudoexclusivo.ConteudoExclusivoActivity
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.WrapContentViewPager
import br.com.ixnorio.igreja.utils.initDarkToolbar
import com.bumptech.glide.Glide
import com.viewpagerindicator.CirclePageIndicator
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class EventoConfirmacaoActivity : BaseActivity() {

    lateinit var evento: Evento
    lateinit var ingressos: List<Ingresso>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evento_confirmacao)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar)

        getEventoExtra()
    }

    private fun getEventoExtra() {
        // Both extras must be present. Otherwise only a toast appears, and the pager and save
        // button stay unwired.
        if (intent.hasExtra("evento") && intent.hasExtra("ingressos")) {
            evento = intent.getSerializableExtra("evento") as Evento
            ingressos = intent.getSerializableExtra("ingressos") as ArrayList<Ingresso>
            Glide.with(this).load(evento.image?.url).into(findViewById<ImageView>(R.id.imagem))
            info { "getEventosExtras $ingressos" }

            // Each ticket page can open ConteudoExclusivoActivity with that ticket as the
            // "ingresso" extra.
            val onClickVerConteudoExclusivo: (Ingresso) -> Unit = { ingresso ->
                startActivity<ConteudoExclusivoActivity>("ingresso" to ingresso)
            }

            val pager = findViewById<WrapContentViewPager>(R.id.pager)
            pager.adapter = IngressosPagerAdapter(this, evento, ingressos, false, {}, onClickVerConteudoExclusivo)
            findViewById<CirclePageIndicator>(R.id.tab).setViewPager(pager)

            findViewById<Button>(R.id.btnSalvarEvento).setOnClickListener {
                btnSalvarClicked()
            }
        } else {
            toast(R.string.evento_erro)
        }
    }

    private fun btnSalvarClicked() {
        // No time zone is set here, so SimpleDateFormat writes the instant in the device's default
        // zone. Locale.US keeps ASCII digits.
        val outputFmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val inputDf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        val emptyDate = ""

        // A malformed or missing timestamp yields null instead of aborting the handler.
        val dataInicioDate = try {
            inputDf.parse(evento.dataInicio)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        val dataFimDate = try {
            inputDf.parse(evento.dataFim)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        val nomeEvento = evento.nome
        val enderecoDescricao = evento.local
        val evtEndereco = evento.enderecos
        // The address is empty only when local is null and there is no address entry. Otherwise
        // the non-null parts are joined, e.g. local alone when enderecos is empty, or "local,
        // first address" when both exist.
        val endereco = if (enderecoDescricao == null && (evtEndereco == null || evtEndereco.isEmpty())) {
            emptyDate
        } else {
            listOf(evento.local, evtEndereco?.getOrNull(0)?.toString()).filterNotNull().joinToString(", ")
        }
        // Formatting a null date throws and lands here, so an unparsable start becomes an empty
        // string.
        val dataInicio = try {
            outputFmt.format(dataInicioDate)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyDate
        }
        val dataFim = try {
            outputFmt.format(dataFimDate)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyDate
        }

        // The end date and address are passed the same way, each possibly empty.
        calendarIntent(nomeEvento, endereco, dataInicio, dataFim)
    }
}

/*
 * Lets the user report one cell meeting, new or already saved, across four tabbed pages and sends
 * it through celulasViewModel. onCreate clears the pages' shared companion state, reads the cell
 * and the optional meeting from the intent, then builds the pages. The information page is built
 * only after the study list arrives, and the pager and tab titles are set up in that same
 * callback. On the button, the activity reads the pages' fields and companion choices, blanks out
 * the values the chosen radio options make irrelevant, checks the required ones and, if all pass,
 * saves and finishes.
 */
package br.com.ixnorio.igreja.celula

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.RadioButton
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.TextInputEditText

import java.text.SimpleDateFormat
import java.util.Date

import org.jetbrains.anko.indeterminateProgressDialog

class ReportarReuniaoActivity : BaseActivity() {

    /**
     * Set from the intent in getInfoExtra and read by every later step; its id is forced non-null
     * when loading participants and when saving.
     */
    private lateinit var celula: Celula
    /**
     * Null for a new report. When set, the pages receive it, the button reads as save, and its id
     * is sent on save instead of 0.
     */
    private var reuniao: ReuniaoCelula? = null
    lateinit var prefs: Prefs

    private lateinit var presencaFragment: Fragment
    /**
     * Assigned only inside the study callback in initTablayout, so it stays uninitialised until
     * that list arrives.
     */
    private lateinit var informacoesFragment: Fragment
    /**
     * Held so that the information page's callback can detach it before attaching a replacement.
     */
    private var tabMediator: TabLayoutMediator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The pages take their data in their constructors and are built again below on every
        // creation, so the framework does not restore them (it could not construct them).
        super.onCreate(null)
        setContentView(R.layout.activity_reportar_reuniao)
        prefs = Prefs(this)

        // These lists and choices live in the fragments' companions and outlive the activity, so
        // they are reset here to keep one report's presence, visitors, host, study and rating out
        // of the next.
        ReportarReuniaoVisitantesFragment.listaDeVisitantes.clear()
        ReportarReuniaoVisitantesFragment.listaDeIDs.clear()
        ReportarReuniaoPresencaFragment.listaPresenca.clear()
        ReportarReuniaoInformacoesFragment.anfitriaoEscolhido = 0
        ReportarReuniaoInformacoesFragment.estudoEscolhido = 0
        ReportarReuniaoAvaliacaoFragment.notaAvaliacao = 0

        initToolbar()
        getInfoExtra()
        estadoBotao()
        initTablayout()
        reportarReuniao()
        configuraListaParticipantes()
    }

    /**
     * Requests the cell's participants with a callback that does nothing here; celula.id is forced
     * with !!, so a cell without an id throws.
     */
    private fun configuraListaParticipantes() {
        celulasViewModel.getParticipantes(celula.id!!) { }
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.celula_reportar_reuniao_titulo))
    }

    /**
     * Reads the cell and, only when a cell is present, the meeting to edit; without the cell extra
     * the activity finishes.
     */
    private fun getInfoExtra() {
        if (intent.hasExtra("celulaReportarReuniao")) {
            celula = intent.getSerializableExtra("celulaReportarReuniao") as Celula
            if (intent.hasExtra("reportarReuniao")) {
                reuniao = intent.getSerializableExtra("reportarReuniao") as ReuniaoCelula
            }
        } else {
            finish()
        }
    }

    private fun estadoBotao() {
        if (reuniao != null) {
            val botao = findViewById<Button>(R.id.btn_reportar_reuniao)
            botao.text = getString(R.string.celula_reportar_reuniao_salvar)
        }
    }

    /**
     * The presence, rating and visitors pages are built at once, but the information page needs
     * the study list, so the adapter and tabs are filled only inside getEstudoReportarReuniao's
     * callback.
     */
    private fun initTablayout() {
        presencaFragment = ReportarReuniaoPresencaFragment(celula, reuniao, celulasViewModel)
        val avaliacoesFragment = ReportarReuniaoAvaliacaoFragment(reuniao)
        val visitantesFragment = ReportarReuniaoVisitantesFragment(reuniao, usuarioViewModel, celulasViewModel)

        celulasViewModel.getEstudoReportarReuniao { estudos ->
            informacoesFragment = ReportarReuniaoInformacoesFragment(celula, estudos, reuniao, celulasViewModel) { anfitriao ->
                // The mediator rebuilds every tab, so each one is titled again; the previous
                // mediator is detached first so that their listeners don't pile up.
                tabMediator?.detach()
                // The flag from the information page picks one of two mediators; both title
                // positions 0 to 3 as information, presence, visitors and ratings.
                tabMediator = if (!anfitriao) {
                    TabLayoutMediator(
                            findViewById(R.id.tab_layout_reportar_reuniao),
                            findViewById(R.id.view_pager_reportar_reuniao)
                    ) { tab, position ->
                        when (position) {
                            0 -> {
                                tab.text = resources.getString(R.string.celula_reportar_reuniao_informacoes)
                            }
                            1 -> {
                                tab.text = resources.getString(R.string.celula_reportar_reuniao_presenca)
                            }
                            2 -> {
                                tab.text = resources.getString(R.string.celula_reportar_reuniao_visitantes)
                            }
                            3 -> {
                                tab.text = resources.getString(R.string.celula_reportar_reuniao_avaliacoes)
                            }
                        }
                    }.apply { attach() }
                } else {
                    TabLayoutMediator(
                            findViewById(R.id.tab_layout_reportar_reuniao),
                            findViewById(R.id.view_pager_reportar_reuniao)
                    ) { tab, position ->
                        when (position) {
                            0 -> {
                                tab.text = resources.getString(R.string.celula_reportar_reuniao_informacoes)
                            }
                            1 -> {
                                tab.text = resources.getString(R.string.celula_reportar_reuniao_presenca)
                            }
                            2 -> {
                                tab.text = resources.getString(R.string.celula_reportar_reuniao_visitantes)
                            }
                            3 -> {
                                tab.text = resources.getString(R.string.celula_reportar_reuniao_avaliacoes)
                            }
                        }
                    }.apply { attach() }
                }
            }
            // Pages are added in the same order as the titles: 0 information, 1 presence, 2
            // visitors, 3 ratings.
            findViewById<ViewPager2>(R.id.view_pager_reportar_reuniao).apply {
                adapter = ReportarReuniaoTabAdapter(supportFragmentManager, lifecycle)
                // With four pages, a limit of 3 keeps every page created, so the save button can
                // reach fields on other pages, such as avaliacao_valor on the last one, through
                // findViewById even while the first page is shown.
                offscreenPageLimit = 3
                // Its pages are not restored either (see onCreate), so it keeps no state of them.
                isSaveEnabled = false
                (this.adapter as ReportarReuniaoTabAdapter).addFragment(informacoesFragment)
                (this.adapter as ReportarReuniaoTabAdapter).addFragment(presencaFragment)
                (this.adapter as ReportarReuniaoTabAdapter).addFragment(visitantesFragment)
                (this.adapter as ReportarReuniaoTabAdapter).addFragment(avaliacoesFragment)
            }
            // The first mediator, attached once the adapter holds all four pages; the information
            // page's callback replaces it later.
            tabMediator = TabLayoutMediator(
                    findViewById(R.id.tab_layout_reportar_reuniao),
                    findViewById(R.id.view_pager_reportar_reuniao)
            ) { tab, position ->
                when (position) {
                    0 -> {
                        tab.text = resources.getString(R.string.celula_reportar_reuniao_informacoes)
                    }
                    1 -> {
                        tab.text = resources.getString(R.string.celula_reportar_reuniao_presenca)
                    }
                    2 -> {
                        tab.text = resources.getString(R.string.celula_reportar_reuniao_visitantes)
                    }
                    3 -> {
                        tab.text = resources.getString(R.string.celula_reportar_reuniao_avaliacoes)
                    }
                }
            }.apply { attach() }
        }
    }

    /**
     * Wires the save button; the handler runs on each tap and builds the whole request from what
     * the pages show at that moment.
     */
    private fun reportarReuniao() {
        findViewById<Button>(R.id.btn_reportar_reuniao).setOnClickListener {
            // The fields below are in the pages, which exist only once the study list has arrived.
            if (findViewById<TextInputEditText>(R.id.dataReuniao) == null || findViewById<TextInputEditText>(R.id.avaliacao_valor) == null) return@setOnClickListener
            // A blank or malformed date throws ParseException, which is swallowed and leaves the
            // date null, so verificaCamposRequisicao then rejects the report.
            var data: Date? = null
            try {
                data = SimpleDateFormat("dd/MM/yyyy").parse(findViewById<TextInputEditText>(R.id.dataReuniao).text.toString())
            } catch (ex: Exception) {
            }
            // Start and end times are parsed the same way but with hours and minutes only, so each
            // Date carries no meeting day of its own.
            var horaInicio: Date? = null
            try {
                horaInicio = SimpleDateFormat("HH:mm").parse(findViewById<TextInputEditText>(R.id.horaInicioReuniao).text.toString())
            } catch (ex: Exception) {
            }
            var horaFim: Date? = null
            try {
                horaFim = SimpleDateFormat("HH:mm").parse(findViewById<TextInputEditText>(R.id.horaFimReuniao).text.toString())
            } catch (ex: Exception) {
            }
            var aconteceu = true
            var motivo: String? = findViewById<TextInputEditText>(R.id.reportar_reuniao_motivo).text.toString()
            var tema = false
            var temaLivre: String? = findViewById<TextInputEditText>(R.id.campoAssuntoTemaLivre).text.toString()
            var localReuniao: String? = findViewById<TextInputEditText>(R.id.local).text.toString()
            // The offer flag and value start as false and null; the radio branches below set them.
            var hasOferta: Boolean? = false
            var valorOferta: String? = null
            // These are choices kept in the pages' companions, where 0 means nothing was picked.
            var idAnfitriao: Int? = ReportarReuniaoInformacoesFragment.anfitriaoEscolhido
            var idEstudo: Int? = ReportarReuniaoInformacoesFragment.estudoEscolhido
            var listaParticipantes: ArrayList<Presenca>? = ReportarReuniaoPresencaFragment.listaPresenca
            var nota: Int? = ReportarReuniaoAvaliacaoFragment.notaAvaliacao
            // Only the visitors' ids are sent, each wrapped in a VisitanteReportarReuniao.
            var visitantes: List<VisitanteReportarReuniao>? = ReportarReuniaoVisitantesFragment.listaDeIDs.map { VisitanteReportarReuniao(it) }
            var avaliacaoValor: String? = findViewById<TextInputEditText>(R.id.avaliacao_valor).text.toString()
            var avaliacaoAcontecimentos: String? = findViewById<TextInputEditText>(R.id.avaliacao_acontecimentos).text.toString()

            // A dot becomes a comma, so 12.50 becomes 12,50; an empty field becomes null, which
            // the offer check treats as missing.
            if (avaliacaoValor!!.isNotEmpty()) {
                avaliacaoValor = avaliacaoValor.replace(".", ",")
            } else {
                avaliacaoValor = null
            }
            // 0 is the reset value from onCreate, so it is sent as null rather than as a rating,
            // host or study.
            if (nota == 0) {
                nota = null
            }

            if (idAnfitriao == 0) {
                idAnfitriao = null
            }
            if (idEstudo == 0) {
                idEstudo = null
            }

            // valorOferta stays null on this path, since only the other branches set it.
            if (findViewById<RadioButton>(R.id.houve_reuniao_nao).isChecked) {
                // Sem reunião: apenas a data e o motivo são enviados
                aconteceu = false
                listaParticipantes = null
                visitantes = null
                horaInicio = null
                horaFim = null
                idEstudo = null
                temaLivre = null
                hasOferta = null
                nota = null
                idAnfitriao = null
                avaliacaoAcontecimentos = null
                localReuniao = null
            } else {
                // With yes, the reason is dropped. A study theme drops the free text and sets
                // tema; a free theme drops the study id; with neither checked, both stay and tema
                // stays false.
                if (findViewById<RadioButton>(R.id.houve_reuniao_sim).isChecked) {
                    motivo = null
                    if (findViewById<RadioButton>(R.id.reuniao_tema_estudo).isChecked) {
                        temaLivre = null
                        tema = true
                    } else if (findViewById<RadioButton>(R.id.reuniao_tema_livre).isChecked) {
                        idEstudo = null
                    }

                    // Offer yes sends the value and offer no sends false with no value. With no
                    // offer choice, hasOferta stays false but a typed value is still sent.
                    if (findViewById<RadioButton>(R.id.houve_oferta_sim).isChecked) {
                        hasOferta = true
                        valorOferta = avaliacaoValor
                    } else if (findViewById<RadioButton>(R.id.houve_oferta_nao).isChecked) {
                        hasOferta = false
                    } else {
                        valorOferta = avaliacaoValor
                    }
                } else {
                    // When neither meeting option is checked, the report counts as not held, yet
                    // the reason, times, theme and offer value are all kept.
                    aconteceu = false
                    valorOferta = avaliacaoValor
                }
            }

            // Arguments are positional, so their order must match ReportarReuniao's constructor;
            // the check below reads them back as flagAconteceu, horarioInicio, horarioTermino,
            // estudo, descricaoTemaLivre, flagHouveOferta, oferta and flagAssunto.
            val reportarReuniao = ReportarReuniao(data, aconteceu, motivo, horaInicio,
                    horaFim, idEstudo, temaLivre, hasOferta, valorOferta, nota, avaliacaoAcontecimentos,
                    idAnfitriao, localReuniao, listaParticipantes, visitantes, tema)
            if (verificaCamposRequisicao(reportarReuniao)) {
                salvarReportarReuniao(reportarReuniao)
            }
        }
    }

    /**
     * Sends the report with id 0 for a new one or with the edited meeting's id; the dialog cannot
     * be cancelled, so the screen waits for the callback.
     */
    private fun salvarReportarReuniao(reportarReuniao: ReportarReuniao) {
        val idReportarReuniao = if (reuniao != null) reuniao!!.id else 0
        val progress = indeterminateProgressDialog(R.string.aguarde, null) { setCancelable(false) }

        celulasViewModel.getReportarReuniao(reportarReuniao, celula.id!!, idReportarReuniao) {
            progress.dismiss()
            // A non-null result counts as success and closes the screen; null keeps it open so the
            // user can try again.
            if (it != null) {
                Toast.makeText(this, "Reunião reportada", Toast.LENGTH_LONG).show()
                finish()
            } else {
                Toast.makeText(this, getString(R.string.reportar_reuniao_nao_possivel_reportar), Toast.LENGTH_LONG).show()
                Log.d("errinho", it.toString())
            }
        }
    }

    /**
     * Runs every check instead of stopping at the first, so one tap can show several toasts; it
     * returns true only if none failed.
     */
    private fun verificaCamposRequisicao(reportarReuniao: ReportarReuniao): Boolean {
        var req = true
        // A meeting that was not held needs only a date and a reason. The reason fails only when
        // present and empty: with no checked it holds the field's text, so an empty field fails.
        if (reportarReuniao.flagAconteceu == false) {
            if (reportarReuniao.data == null) {
                Toast.makeText(this, getString(R.string.reportar_reuniao_preencha_data), Toast.LENGTH_LONG).show()
                req = false
            }
            if (reportarReuniao.motivo != null && reportarReuniao.motivo!!.isEmpty()) {
                Toast.makeText(this, getString(R.string.reportar_reuniao_preencha_motivo), Toast.LENGTH_LONG).show()
                req = false
            }
        } else {
            // A held meeting needs the date and both times; each missing one adds its own toast.
            if (reportarReuniao.data == null) {
                Toast.makeText(this, getString(R.string.reportar_reuniao_preencha_data), Toast.LENGTH_LONG).show()
                req = false
            }
            if (reportarReuniao.horarioInicio == null) {
                Toast.makeText(this, getString(R.string.reportar_reuniao_preencha_hora_inicial), Toast.LENGTH_LONG).show()
                req = false
            }
            if (reportarReuniao.horarioTermino == null) {
                Toast.makeText(this, getString(R.string.reportar_reuniao_preencha_hora_final), Toast.LENGTH_LONG).show()
                req = false
            }
            // flagAssunto is true only for the study theme, which then needs a chosen study.
            // Otherwise the free-theme text, still the field's non-null text on this path, must
            // not be empty.
            if (reportarReuniao.flagAssunto == true) {
                if (reportarReuniao.estudo == null) {
                    Toast.makeText(this, getString(R.string.reportar_reuniao_selecione_estudo), Toast.LENGTH_LONG).show()
                    req = false
                }
            } else {
                if (reportarReuniao.descricaoTemaLivre != null && reportarReuniao.descricaoTemaLivre!!.isEmpty()) {
                    Toast.makeText(this, getString(R.string.repotra_reuniao_preencha_campo_tema_livre), Toast.LENGTH_LONG).show()
                    req = false
                }
            }
            // Fails when offer yes is checked but the value field was empty: avaliacaoValor was
            // turned to null, so oferta is null.
            if (reportarReuniao.flagHouveOferta == true && reportarReuniao.oferta == null) {
                Toast.makeText(this, getString(R.string.reportar_reuniao_preencha_campo_oferta), Toast.LENGTH_LONG).show()
                req = false
            }
        }
        return req
    }
}

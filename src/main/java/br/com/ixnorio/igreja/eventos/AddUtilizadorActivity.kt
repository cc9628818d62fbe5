/*
 * Collects, for each ticket unit the user chose for an event, the name of the person who will use
 * it and answers to the event's dynamic questions, then either registers for free or opens
 * payment. getExtras reads the event and card data from the intent, and initAdapter expands the
 * ticket types into ingressosComprar and sums valorTotal. With no questions, all tickets are shown
 * at once through UtilizadorAdapter. Otherwise a single card is paged by positionPergunta, and
 * listeners write the name and answers straight into the current IngressoComprar. The confirm
 * button validates the current page and advances it, or calls finalizarUtilizadores on the last
 * page; back steps to the previous page.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.addOpcoes
import br.com.ixnorio.igreja.utils.initDarkToolbar

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils

import kotlinx.android.synthetic.main.activity_add_utilizador.*
import kotlinx.android.synthetic.main.pergunta.view.*
import kotlinx.android.synthetic.main.pergunta_checkbox.view.*
import kotlinx.android.synthetic.main.pergunta_radio.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.childrenSequence
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import org.jetbrains.anko.okButton
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class AddUtilizadorActivity : BaseActivity() {

    private var adapter: UtilizadorAdapter? = null

    /**
     * Sum of valor times quantidadeComprar over the ticket types, where a null valor counts as 0.
     * Exactly 0 selects the free registration path in finalizarUtilizadores.
     */
    var valorTotal: Float = 0F

    //Informacoes de cartao
    private var numeroCartao: String = ""
    private var cvv: String = ""
    private var validade: String = ""
    private var nomeTitular: String = ""
    private var titular: Boolean = true
    private var nascimento: String = ""
    private var cpf: String = ""
    private var cartaoSalvo: CartaoUsuario? = null
    private var salvarCartao: Boolean = false

    /**
     * Holds one entry per ticket unit, in ticket-type order; positionPergunta indexes into it.
     */
    val ingressosComprar: MutableList<IngressoComprar> = mutableListOf()

    /**
     * Blocks a second free registration request while one is running; the request callback resets
     * it.
     */
    private var fazendoInscricao = false

    //Listener
    private var textWatcher: TextWatcher? = null
    /**
     * Assigned only in getExtras when the "evento" extra exists; every later method reads it.
     */
    private lateinit var evento: Evento
    /**
     * Index of the ticket shown on the question card, kept in 0..ingressosComprar.size-1 by
     * btnClicked and onBackPressed.
     */
    private var positionPergunta: Int = 0
    /**
     * Splits option lists and joins multiple checkbox answers, e.g. "A;B".
     */
    private val SEPARADOR_OPCOES = ";"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_utilizador)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.evento_utilizador_titulo))

        // Runs after setContentView because it wires btnConfirmar and the RecyclerView.
        getExtras()
    }

    private fun getExtras() {
        if (intent.hasExtra("evento")) {
            evento = intent.getSerializableExtra("evento") as Evento
            info("evento: $evento")
            initAdapter()
            btnConfirmar.setOnClickListener {
                btnClicked(evento)
            }

            cartaoSalvo =
                if (intent.hasExtra("cartaoSalvo")) intent.getSerializableExtra("cartaoSalvo") as CartaoUsuario
                else null

            // Each card extra falls back to "" (titular to true, salvarCartao to false) when
            // absent.
            numeroCartao = if (intent.hasExtra("numeroCartao")) intent.getStringExtra("numeroCartao") else ""
            cvv = if (intent.hasExtra("cvv")) intent.getStringExtra("cvv") else ""
            validade = if (intent.hasExtra("validade")) intent.getStringExtra("validade") else ""
            nomeTitular =
                if (intent.hasExtra("nomeTitular")) intent.getStringExtra("nomeTitular") else ""
            titular = if (intent.hasExtra("titular")) intent.getBooleanExtra("titular", true) else true
            nascimento = if (intent.hasExtra("nascimento")) intent.getStringExtra("nascimento") else ""
            cpf = if (intent.hasExtra("cpf")) intent.getStringExtra("cpf") else ""
            salvarCartao = if (intent.hasExtra("salvarCartao")) intent.getBooleanExtra("salvarCartao", false) else false
        } else
            finish()
    }

    private fun initAdapter() {
        // Example: type A with valor 10 and qty 2, and type B with valor null and qty 1, give
        // valorTotal 20 and entries A, A, B.
        evento.tiposIngresso?.forEach { ingresso ->
            if (ingresso.quantidadeComprar > 0) {
                valorTotal += (ingresso.valor ?: 0F) * ingresso.quantidadeComprar
                for (i in 0 until ingresso.quantidadeComprar) {
                    // Only i == 0 of each type is prefilled, so in the example the first A and the
                    // B get the user's name and the second A stays empty.
                    val nome = if (i == 0) listOfNotNull(usuarioViewModel.usuario?.nome, usuarioViewModel.usuario?.sobrenome).joinToString(" ") else ""
                    ingressosComprar.add(IngressoComprar(ingresso, nome, evento.camposDinamicos.orEmpty()))
                }
            }
        }

        when {
            // Without questions the card is hidden and the list edits all tickets; with questions
            // the list is hidden and the card pages one ticket at a time.
            evento.camposDinamicos.isNullOrEmpty() -> {
                cardInformacoes.visibility = View.GONE
                adapter = UtilizadorAdapter(this, ingressosComprar, usuarioViewModel.usuario?.nome.orEmpty())
                recyclerUtilizadores.layoutManager = LinearLayoutManager(this)
                recyclerUtilizadores.adapter = adapter
            }
            else -> {
                recyclerUtilizadores.visibility = View.GONE
                setInfoCardInformacoes()
            }
        }
    }

    private fun setInfoCardInformacoes(){
        val ingressoComprar = ingressosComprar[positionPergunta]
        tipoIngresso.text = ingressoComprar.tipoIngresso.descricao
        // Shows e.g. "2/3" for the second of three tickets.
        numeroIngresso.text = "${positionPergunta + 1}/${ingressosComprar.size}"

        // The old watcher is removed before setText, so loading this ticket's name does not
        // overwrite the previous ticket's utilizador. The new watcher captures the current
        // ingressoComprar.
        utilizador.removeTextChangedListener(textWatcher)
        textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                ingressoComprar.utilizador = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        utilizador.setText(ingressoComprar.utilizador)
        utilizador.addTextChangedListener(textWatcher)

        // Rebuilt on every page. The question's index in camposDinamicos indexes respostas, so
        // respostas must follow the same order.
        layoutPerguntas.removeAllViews()
        evento.camposDinamicos!!.forEachIndexed { position, pergunta ->
            when (pergunta.tipo) {
                // A tipo matching none of the three constants adds no view for that question.
                PerguntaEvento.TIPO_TEXTO -> addPerguntaTexto(ingressoComprar, pergunta, position)
                PerguntaEvento.TIPO_CHECKBOX -> addPerguntaCheckbox(ingressoComprar, pergunta, position)
                PerguntaEvento.TIPO_RADIO -> addPerguntaRadio(ingressoComprar, pergunta, position)
            }
        }
    }

    private fun addPerguntaTexto(ingresso: IngressoComprar, pergunta: PerguntaEvento, position: Int) {
        val perguntaLayout = layoutInflater.inflate(R.layout.pergunta, null)
        // Label reads "1 - descricao"; for mandatory questions the appended suffix alone gets the
        // lighter typeface span.
        val enunciado = "${position + 1} - ${pergunta.descricao}"
        val enunciadoSpan = SpannableStringBuilder().append(enunciado)
        if (pergunta.flagObrigatorio) {
            val obrigatorio = " ${getString(R.string.evento_utilizador_obrigatorio)}"
            enunciadoSpan.append(obrigatorio)
            enunciadoSpan.setSpan(
                CalligraphyTypefaceSpan(TypefaceUtils.load(assets, "fonts/AvenirNextLTPro-UltLt.otf")),
                enunciado.length, enunciadoSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        perguntaLayout.pergunta.text = enunciadoSpan

        // The saved answer is restored before the watcher is attached; each view gets its own
        // watcher and is dropped on the next removeAllViews.
        perguntaLayout.resposta.setText(ingresso.respostas[position].resposta)
        perguntaLayout.resposta.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                ingresso.respostas[position].resposta = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        layoutPerguntas.addView(perguntaLayout)
    }

    private fun addPerguntaCheckbox(ingresso: IngressoComprar, pergunta: PerguntaEvento, position: Int) {
        val perguntaLayout = layoutInflater.inflate(R.layout.pergunta_checkbox, null)
        val enunciado = "${position + 1} - ${pergunta.descricao}"
        val enunciadoSpan = SpannableStringBuilder().append(enunciado)
        if (pergunta.flagObrigatorio) {
            val obrigatorio = " ${getString(R.string.evento_utilizador_obrigatorio)}"
            enunciadoSpan.append(obrigatorio)
            enunciadoSpan.setSpan(
                CalligraphyTypefaceSpan(TypefaceUtils.load(assets, "fonts/AvenirNextLTPro-UltLt.otf")),
                enunciado.length, enunciadoSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        perguntaLayout.perguntaCheck.text = enunciadoSpan
        perguntaLayout.layoutCheckboxes.removeAllViews()

        // A null opcoes gives an empty list, and then the question is not shown at all.
        val opcoes = pergunta.opcoes?.split(SEPARADOR_OPCOES).orEmpty()
        // An empty saved answer splits to [""], so only an option whose text is empty would start
        // checked.
        val salvas = ingresso.respostas[position].resposta.split(SEPARADOR_OPCOES).orEmpty()

        if (opcoes.isNotEmpty()) {
            opcoes.forEach { opcao ->
                val checkBox = layoutInflater.inflate(R.layout.checkbox, null) as CheckBox
                checkBox.text = opcao
                checkBox.isChecked = opcao in salvas

                // Each toggle rebuilds the whole answer from every checked box in display order,
                // so unchecking removes that option.
                checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                    val respostas = mutableListOf<String>()

                    buttonView.setTextColor(resources.getColor(if (isChecked) R.color.colorPrimary else R.color.gray_text))
                    buttonView.typeface = Typeface.createFromAsset(assets, getString(if (isChecked) R.string.medium else R.string.default_font))


                    perguntaLayout.layoutCheckboxes.childrenSequence()
                        .forEach {
                            val check = it as CheckBox
                            if (check.isChecked)
                                respostas.add(check.text.toString())
                        }

                    // Example: with options A;B;C and A and C checked, the answer becomes "A;C".
                    ingresso.respostas[position].resposta = respostas.joinToString(SEPARADOR_OPCOES)
                }

                perguntaLayout.layoutCheckboxes.addView(checkBox)
            }

            layoutPerguntas.addView(perguntaLayout)
        }
    }

    private fun addPerguntaRadio(ingresso: IngressoComprar, pergunta: PerguntaEvento, position: Int) {
        val perguntaLayout = layoutInflater.inflate(R.layout.pergunta_radio, null)
        val enunciado = "${position + 1} - ${pergunta.descricao}"
        val enunciadoSpan = SpannableStringBuilder().append(enunciado)
        if (pergunta.flagObrigatorio) {
            val obrigatorio = " ${getString(R.string.evento_utilizador_obrigatorio)}"
            enunciadoSpan.append(obrigatorio)
            enunciadoSpan.setSpan(
                CalligraphyTypefaceSpan(TypefaceUtils.load(assets, "fonts/AvenirNextLTPro-UltLt.otf")),
                enunciado.length, enunciadoSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        perguntaLayout.perguntaRadio.text = enunciadoSpan

        // Shows the saved choice; the addOpcoes callback updates both the shown text and the
        // stored answer.
        perguntaLayout.respostaRadio.setText(ingresso.respostas[position].resposta)
        val opcoes = pergunta.opcoes?.split(SEPARADOR_OPCOES).orEmpty()

        // As with checkboxes, a question with no options is left out.
        if (opcoes.isNotEmpty()) {
            perguntaLayout.respostaRadio.addOpcoes(opcoes) { opcao ->
                perguntaLayout.respostaRadio.setText(opcao)
                ingresso.respostas[position].resposta = opcao
            }
            layoutPerguntas.addView(perguntaLayout)
        }
    }

    private fun btnClicked(evento: Evento) {
        info("utilizadores ${adapter?.utilizadores} / position Info = $positionPergunta / ingressos = ${adapter?.ingressosComprar}")

        when {
            evento.camposDinamicos.isNullOrEmpty() -> finalizarUtilizadores()
            else -> {
                // Validates only the current ticket; the last page finalizes, any other page
                // advances and redraws; failure shows a toast.
                if (respondeuPerguntasObrigatorias())
                    if (positionPergunta == ingressosComprar.size - 1) {
                        info("ingressos a enviar: $ingressosComprar")
                        finalizarUtilizadores()
                    }
                    else {
                        positionPergunta++
                        setInfoCardInformacoes()
                    }
                else toast(R.string.evento_utilizador_campos_obrigatorios)
            }
        }
    }

    /**
     * Besides mandatory questions, the ticket's utilizador name must not be empty. index walks in
     * step with camposDinamicos, and the first missing mandatory answer returns false.
     */
    private fun respondeuPerguntasObrigatorias(): Boolean {
        val ingressoComprar = ingressosComprar[positionPergunta]

        if (ingressoComprar.utilizador.isEmpty()) {
            return false
        }

        var index = 0
        evento.camposDinamicos!!.forEach { pergunta ->
            if (pergunta.flagObrigatorio && ingressoComprar.respostas[index].resposta.isEmpty()) {
                return false
            }
            index++
        }

        return true
    }

    private fun finalizarUtilizadores() {

        info("valor total da compra = $valorTotal")
        // Zero total registers directly; any other total opens EventoPagamentoActivity with
        // request code 447 and the tickets.
        if (valorTotal == 0F) {
            if (!fazendoInscricao) {
                fazendoInscricao = true
                indeterminateProgressDialog(R.string.evento_inscricao_loading, init = { setCancelable(false) }).apply {
                    // In the callback the dialog is dismissed and the flag reset. A non-empty list
                    // returns RESULT_OK, finishes and opens the confirmation with tickets and
                    // event; otherwise the server error, or a default message, is shown.
                    eventoViewModel.fazerIncricaoEvento(evento.id, ingressosComprar) { listaIngressos, erro ->
                        dismiss()
                        fazendoInscricao = false
                        if (!listaIngressos.isNullOrEmpty()) {
                            setResult(Activity.RESULT_OK)
                            finish()
                            startActivity<EventoConfirmacaoActivity>("ingressos" to listaIngressos, "evento" to evento)
                        } else alert(erro ?: getString(R.string.evento_inscricao_error), init = { okButton { } }).show()
                    }
                }
            }
        } else {
            startActivityForResult<EventoPagamentoActivity>(447, "evento" to evento, "ingressos" to ingressosComprar)
        }
    }

    /**
     * Any RESULT_OK, whatever the requestCode, closes this screen with RESULT_OK too, passing
     * success back to its caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        // Without questions there are no pages, so back behaves normally.
        if (evento.camposDinamicos.isNullOrEmpty()) {
            super.onBackPressed()
            return
        }
        when {
            // With questions, back returns to the previous ticket's page and only leaves from the
            // first page.
            positionPergunta > 0 -> {
                positionPergunta--
                setInfoCardInformacoes()
            }
            else -> super.onBackPressed()
        }
    }
}
